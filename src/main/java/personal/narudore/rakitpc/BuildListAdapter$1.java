package personal.narudore.rakitpc;

import com.google.android.material.snackbar.Snackbar;

import personal.narudore.rakitpc.BuildListAdapter.BuildDeleteListener;
import personal.narudore.rakitpc.pcbuilder.PCBuild;

/**
 * Snackbar callback for a deleted build. The deletion is reported only when the snackbar goes away
 * without its action being pressed, for example on timeout or swipe.
 */
final class BuildListAdapter$1 extends Snackbar.Callback {
    final BuildListAdapter adapter;
    final BuildDeleteListener listener;
    final PCBuild build;

    BuildListAdapter$1(BuildListAdapter adapter, BuildDeleteListener listener, PCBuild build) {
        this.adapter = adapter;
        this.listener = listener;
        this.build = build;
    }

    @Override
    public final void onDismissed(Snackbar transientBottomBar, int event) {
        super.onDismissed(transientBottomBar, event);

        // tidak diteruskan jika snackbar ditutup lewat aksinya
        if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
            if (listener != null) {
                listener.onBuildDeleted(build);
            }
        }
    }
}
