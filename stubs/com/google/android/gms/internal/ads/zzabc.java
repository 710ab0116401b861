// Stand-in for the Google Mobile Ads start-up entry point, written from the app's calls only.
// Ads are not rebuilt here: it initialises nothing.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class zzabc {

    private static final zzabc INSTANCE = new zzabc();

    private zzabc() {
    }

    public static zzabc zzqf() {
        return INSTANCE;
    }

    /** Initialises nothing. */
    public void zza(Context context, String appId, Object unused1, Object unused2) {
    }
}
