package consent;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.consent_sdk.zzcn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Debug settings for consent requests. Use the provided {@link
 * DebugSettings.Builder} to create a new instance.
 */
public class DebugSettings {

    private final int debugGeography;
    private final boolean testDevice;

    private DebugSettings(boolean testDevice, Builder builder) {
        this.testDevice = testDevice;
        this.debugGeography = builder.debugGeography;
    }

    /**
     * Get the geography used in debug mode.
     */
    public int getDebugGeography() {
        return debugGeography;
    }

    /**
     * Get a boolean indicating whether or not this device is treated as a test device.
     */
    public boolean isTestDevice() {
        return testDevice;
    }

    /**
     * Builder class to create a new instance of {@link DebugSettings}.
     */
    public static class Builder {

        private int debugGeography = 0;
        private boolean debugEnabled = false;
        private final List<String> testDeviceIds = new ArrayList<>();
        private final Context context;

        public Builder(@RecentlyNonNull Context context) {
            // Keeps the application context rather than the one passed in, so the builder does not
            // hold on to an Activity.
            this.context = context.getApplicationContext();
        }

        /**
         * Construct the immutable {@link DebugSettings} object.
         */
        @RecentlyNonNull
        public DebugSettings build() {
            Collection<String> deviceIds = testDeviceIds;
            // Any one check is enough to mark the device as a test device: zzcn.b(), the id from
            // zzcn.a for this context being in testDeviceIds, or debugEnabled.
            boolean isTestDevice = zzcn.b() || deviceIds.contains(zzcn.a(context)) || debugEnabled;
            return new DebugSettings(isTestDevice, this);
        }
    }
}
