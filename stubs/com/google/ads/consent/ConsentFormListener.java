// Stand-in for ConsentFormListener of the Google Consent SDK: events of the consent form.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    /** The form is loaded. */
    public void c() {
    }

    /** The form is shown. */
    public void d() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String errorDescription) {
    }
}
