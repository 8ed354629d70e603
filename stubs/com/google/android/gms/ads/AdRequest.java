/*
 * Stand-in for the ad service's SDK, which no registry here serves: a request carries nothing, as no
 * ad network receives it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
