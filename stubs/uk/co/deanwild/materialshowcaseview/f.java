// Stand-in for one showcase step of MaterialShowcaseView, written from the app's calls only.
// A step covers the window with the mask colour, outlines its target and puts the title and text
// next to it; a tap anywhere dismisses it.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class f {

    private View target;
    private int titleResId;
    private int contentResId;
    private int maskColor = Color.argb(221, 0, 0, 0);

    /** Shows this step once the activity is laid out; runs onDismiss after the tap. */
    void show(final Activity activity, final Runnable onDismiss) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                final FrameLayout overlay = buildOverlay(activity, decor.getHeight());
                overlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        overlay.setOnClickListener(null);
                        decor.removeView(overlay);
                        onDismiss.run();
                    }
                });
                // The overlay appears and goes at once, without the fade animations
                // MaterialShowcaseView plays.
                decor.addView(overlay, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    private FrameLayout buildOverlay(Activity activity, int height) {
        FrameLayout overlay = new FrameLayout(activity);
        // The mask covers the target too, whereas MaterialShowcaseView clears a circle or
        // rectangle in the mask so the target shows through.
        overlay.setBackgroundColor(maskColor);
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, pad, pad, pad);
        texts.addView(text(activity, titleResId, 20, Typeface.DEFAULT_BOLD));
        texts.addView(text(activity, contentResId, 16, Typeface.DEFAULT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        if (target != null) {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            int top = location[1];
            int bottom = top + target.getHeight();
            // The mask hides the target, so a white outline marks where it is.
            View frame = new View(activity);
            GradientDrawable outline = new GradientDrawable();
            outline.setStroke(Math.max(2, pad / 6), Color.WHITE);
            frame.setBackground(outline);
            FrameLayout.LayoutParams frameParams =
                    new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
            frameParams.leftMargin = location[0];
            frameParams.topMargin = top;
            overlay.addView(frame, frameParams);
            // Text goes below a target in the upper half of the window, above it otherwise.
            params.gravity = top + bottom < height ? Gravity.TOP : Gravity.BOTTOM;
            params.topMargin = top + bottom < height ? bottom : 0;
            params.bottomMargin = top + bottom < height ? 0 : height - top;
        }
        overlay.addView(texts, params);
        return overlay;
    }

    private static TextView text(Activity activity, int resId, int sizeSp, Typeface typeface) {
        TextView view = new TextView(activity);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        view.setTypeface(typeface);
        if (resId != 0) view.setText(resId);
        return view;
    }

    public static class a_2 {

        private final f step = new f();

        public a_2(Activity activity) {
        }

        public a_2 a(View target) { step.target = target; return this; }

        public a_2 b(int titleResId) { step.titleResId = titleResId; return this; }

        public a_2 a(int contentResId) { step.contentResId = contentResId; return this; }

        /** Sets the mask colour, an ARGB int. */
        public a_2 c(int color) { step.maskColor = color; return this; }

        // a(), b() and c() are options the app sets; this stand-in does not need them, so they
        // change nothing.
        public a_2 a() { return this; }

        public a_2 b() { return this; }

        public a_2 c() { return this; }

        public f d() { return step; }
    }
}
