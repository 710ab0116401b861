/*
 * Obtains one analytics object from a context and a second one from that object; both are set
 * during construction and kept in public fields.
 */
package personal.narudore.android;

import android.content.Context;

public final class AnalyticsTracker {
    public com.google.android.gms.analytics.d tracker;
    public com.google.android.gms.analytics.h defaultTracker;

    public AnalyticsTracker(Context context) {
        tracker = com.google.android.gms.analytics.d.a(context);
        defaultTracker = tracker.b();
    }
}
