// Stand-in for Google's ad SDK, which is not served: there is no ad, nothing ever loads.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * The ID is dropped here, while the SDK records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
