// Stand-in for GoogleApiAvailability of Google Play services. This host has no Play services, so
// they report themselves missing, unless a test's own call to setAvailable makes them available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();
    private static volatile boolean available;

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** For tests only. */
    public static void setAvailable(boolean value) {
        available = value;
    }

    /** Whether Play services are available: SUCCESS or an error code. */
    public int i(Context context) {
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
