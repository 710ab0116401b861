/*
 * Shared helpers that run the app as a device would, from the test thread. launch starts
 * MainActivity from the launcher intent. waitFor and waitForDialog poll while idling the main
 * looper, so results posted by background threads get delivered. started, copy and Started follow
 * a child activity: they build it from a parcelled copy of the intent the parent sent, and later
 * hand its result back the same way, so parent and child never share objects. build supplies a
 * stored build whose parts differ from the catalog, for the repricing tests.
 */
package personal.narudore.rakitpc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import personal.narudore.rakitpc.pcbuilder.CpuSocket;
import personal.narudore.rakitpc.pcbuilder.PCBuild;
import personal.narudore.rakitpc.pcbuilder.Part;

/**
 * Starts the app as its launcher does, follows the activities it starts and waits for its
 * background work, for the tests.
 */
final class TestApp {
    static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    /** MyApp is created by Robolectric from the manifest; MainActivity from the launcher intent. */
    static ActivityController<MainActivity> launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Runs the work posted during creation and resume before a test looks at the screen.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * A build as a user may have stored it: a CPU under another spelling and price, a customized
     * memory, a card as the catalog names it, and a monitor the catalog does not have.
     */
    static PCBuild build(String name) {
        PCBuild build = new PCBuild();
        build.name = name;
        build.setSocket(CpuSocket.AM4);
        // A price of 1 makes any repricing from the catalog visible, and the lowercase name checks
        // that matching ignores spelling case.
        build.setCpu(new Part("amd ryzen 5 3600 3.6ghz (am4)", 1));
        Part memory = new Part("Corsair Vengeance LPX 8GB DDR4 2666MHz", 123, 2);
        // Marks the price as set by the user: the update tests expect 123 to stay through any
        // repricing.
        memory.customized = true;
        build.setMemory(memory);
        build.setVga(new Part("MSI GeForce GTX 1650 4GB GDDR5", 1));
        // This monitor matches no catalog entry, so repricing has to leave it alone.
        build.setMonitor1(new Part("Unknown monitor", 3));
        return build;
    }

    /** Idles the main looper until the condition holds, while background threads work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 20 s from the first call; once it passes, the next failed check throws
        // AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first delivers the callbacks that background threads have posted, so the
            // condition sees their results.
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Gives background threads time to work between checks without busy-spinning.
            Thread.sleep(5);
        }
    }

    static String message(Dialog dialog) {
        TextView view = dialog.findViewById(android.R.id.message);
        // Returns "" for dialogs without a message view, such as list or custom-layout dialogs, so
        // startsWith checks just fail instead of throwing.
        return view == null ? "" : view.getText().toString();
    }

    /** Waits until the latest dialog shows and its message starts with text. */
    static Dialog waitForDialog(String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message(ShadowDialog.getLatestDialog()).startsWith(text));
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The activity that parent started last, created from a copy of its intent. */
    static <T extends Activity> Started<T> started(Activity parent, Class<T> type) {
        // Takes the most recent start-for-result request and asserts its target class, so a wrong
        // screen fails here rather than in a later cast.
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        // Started keeps the parent's original intent for returnTo, while the child runs on the
        // parcelled copy.
        return new Started<>(next.intent, Robolectric.buildActivity(type, copy(next.intent)).setup());
    }

    /** The intent as another activity receives it: its extras go through a Parcel, as the system's do. */
    static Intent copy(Intent intent) {
        // A child that set no result intent returns null here.
        if (intent == null) return null;
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Writing leaves the position at the end, so it is rewound before reading.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // Recycled in finally, so the parcel goes back to the pool even if reading throws.
            parcel.recycle();
        }
    }

    /**
     * Ties a child activity's controller to the exact intent that started it, which receiveResult
     * needs to route the result to the parent.
     */
    static final class Started<T extends Activity> {
        final Intent intent;
        final T activity;
        final ActivityController<T> controller;

        Started(Intent intent, ActivityController<T> controller) {
            this.intent = intent;
            this.activity = controller.get();
            this.controller = controller;
        }

        /** Hands the (latest, if recreated) activity's result back to the parent, as the system does when it finishes. */
        void returnTo(Activity parent) {
            // Reads the result from controller.get(), not from the activity field, because
            // recreate() replaces the instance the field still points to.
            shadowOf(parent).receiveResult(intent, shadowOf(controller.get()).getResultCode(),
                    copy(shadowOf(controller.get()).getResultIntent()));
            // Runs any work the parent posted while handling the result, so the tests can check it
            // at once.
            ShadowLooper.idleMainLooper();
        }
    }
}
