// Stand-in for the showcase sequence of MaterialShowcaseView, written from the app's calls only.
// Shows its steps one after the other, each after the previous one is dismissed.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class e {

    /** Called after each step is dismissed; may be null. */
    public a_2 d;

    private final Activity activity;
    private final List<f> steps = new ArrayList<>();
    private int next;

    public e(Activity activity) {
        this.activity = activity;
    }

    /** Adds a step at the end of the sequence. */
    public e a(f item) {
        steps.add(item);
        return this;
    }

    /** Starts the sequence with its first step. */
    public void a() {
        next = 0;
        showNext();
    }

    private void showNext() {
        if (next >= steps.size() || activity.isFinishing()) return;
        f step = steps.get(next++);
        step.show(activity, new Runnable() {
            @Override
            public void run() {
                if (d != null) d.a();
                showNext();
            }
        });
    }

    public interface a_2 {
        void a();
    }
}
