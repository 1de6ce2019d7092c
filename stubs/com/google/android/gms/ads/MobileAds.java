// Stand-in for MobileAds of the Google Mobile Ads SDK (not served). No ads SDK runs on this host,
// so there is nothing to start or configure.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Initialize. */
    public static void a(Context context) {
    }

    public static void setAppVolume(float volume) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
