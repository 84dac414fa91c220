// Stand-in for the Google Mobile Ads AdRequest: an empty request for the stand-in AdView
// (play-services-ads is not available to this build).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
