// Stand-in for the Google Analytics entry point, written from the app's calls only.
// Analytics is not rebuilt here: nothing is collected or sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class d {

    public boolean debug;

    private d() {
    }

    public static d a(Context context) {
        return new d();
    }

    /** Returns a tracker that sends nothing. */
    public h b() {
        return new h();
    }
}
