// Stand-in for ConsentForm of the Google Consent SDK. There is no form to fetch or show here: it
// loads at once, and showing it reports it opened and closed without consent to personalised ads.
package com.google.ads.consent;

import android.content.Context;
import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    /** Load. */
    public void m() {
        listener.c();
    }

    /** Show. */
    public void n() {
        listener.d();
        listener.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED, false);
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyPolicy) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** Offers the non-personalised ads option; this form always gives that answer. */
        public Builder i() {
            return this;
        }

        /** Build. */
        public ConsentForm g() {
            return new ConsentForm(listener);
        }
    }
}
