// Stand-in for the AdMob (Google Mobile Ads) SDK class of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {

    private final Bundle networkExtras;

    private AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static final class Builder {

        private Bundle networkExtras;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            // Ignores adapterClass, unlike AdMob.
            this.networkExtras = networkExtras;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(networkExtras);
        }
    }
}
