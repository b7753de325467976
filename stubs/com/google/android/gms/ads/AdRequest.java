// Stand-in for the ad SDK's AdRequest: a request that carries nothing, since no ad is loaded.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
