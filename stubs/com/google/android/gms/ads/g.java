// Stand-in for the Google Mobile Ads interstitial ad, written from the app's calls only.
// Ads are not rebuilt here: nothing is loaded or shown and the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class g {

    /** The ad itself; nothing is ever loaded, so it is never shown. */
    public final Interstitial a = new Interstitial();

    public g(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Sets the listener; it is never called. */
    public void a(a_2 listener) {
    }

    /** Loads nothing and calls no listener method. */
    public void a(AdRequest request) {
    }

    public static class Interstitial {

        Interstitial() {
        }

        public boolean isLoaded() {
            return false;
        }

        /** Shows nothing. */
        public void show() {
        }
    }
}
