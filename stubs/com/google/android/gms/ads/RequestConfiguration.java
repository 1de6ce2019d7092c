// Stand-in for RequestConfiguration of the Google Mobile Ads SDK: settings for every ad request.
// The stand-in ads serve no one, so test devices change nothing.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
