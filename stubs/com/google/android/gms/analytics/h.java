// Stand-in for the Google Analytics tracker, written from the app's calls only.
// Analytics is not rebuilt here: nothing is sent, whatever the flag says.
package com.google.android.gms.analytics;

public class h {

    public boolean enabled;

    h() {
    }
}
