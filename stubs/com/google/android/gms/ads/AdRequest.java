// Stand-in for AdRequest of the Google Mobile Ads SDK (not served). With no ad server here the
// request carries nothing; the stand-in ads load whatever it asks.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
