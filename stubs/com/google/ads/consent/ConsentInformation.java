// Stand-in for ConsentInformation of the Google Consent SDK (not served, and no network here).
// The update answers at once: no consent was ever given on this host (UNKNOWN), and the request is
// not taken as coming from the EEA (h() is false), so the caller needs no consent form.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static final ConsentInformation instance = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }

    /** Whether the request comes from the EEA or an unknown place. */
    public boolean h() {
        return false;
    }
}
