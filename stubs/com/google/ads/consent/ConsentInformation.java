// Stand-in for ConsentInformation of the Google Consent SDK (not served, and no network here).
// The update answers at once: no consent was ever given on this host (UNKNOWN), and the request is
// not taken as coming from the EEA (h() is false), so the caller needs no consent form, unless a
// test's own call to setAnswer says otherwise.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static final ConsentInformation instance = new ConsentInformation();
    private static volatile boolean inEea;
    private static volatile ConsentStatus status = ConsentStatus.UNKNOWN;

    public static ConsentInformation getInstance(Context context) {
        return instance;
    }

    /** For tests only. */
    public static void setAnswer(boolean requestInEea, ConsentStatus consentStatus) {
        inEea = requestInEea;
        status = consentStatus;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(status);
    }

    /** Whether the request comes from the EEA or an unknown place. */
    public boolean h() {
        return inEea;
    }
}
