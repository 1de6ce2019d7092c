// Stand-in for ConsentStatus of the Google Consent SDK: the user's answer about ad personalisation.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED
}
