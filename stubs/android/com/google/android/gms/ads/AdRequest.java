// Stand-in for Google Mobile Ads' AdRequest (not the real SDK): an empty request built by AdRequest.Builder.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
