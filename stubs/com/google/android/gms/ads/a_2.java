// Stand-in for the Google Mobile Ads ad listener, written from the app's calls only.
// Ads are not rebuilt here, so nothing ever calls these methods.
package com.google.android.gms.ads;

public abstract class a_2 {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
