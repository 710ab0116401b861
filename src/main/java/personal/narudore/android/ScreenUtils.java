/*
 * Static display helpers that read the DisplayMetrics of the given context's resources.
 */
package personal.narudore.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    /**
     * Keeps the activity in its current orientation until it is set back to unspecified.
     */
    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static float dpToPx(Context context, float dp) {
        // density is pixels per dp, so 16 dp at density 2.0 gives 32.0 px. The result is not
        // rounded, and callers that need whole pixels must round it themselves.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The screen's width (x) and height (y) in pixels.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
