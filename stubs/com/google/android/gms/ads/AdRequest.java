// Stand-in for the Google Mobile Ads ad request, written from the app's calls only.
// Ads are not rebuilt here: the request carries nothing and no ad is ever loaded.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
