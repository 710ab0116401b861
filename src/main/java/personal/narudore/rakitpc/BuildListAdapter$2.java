package personal.narudore.rakitpc;

import android.view.View;

import personal.narudore.rakitpc.BuildListAdapter.BuildDeleteListener;
import personal.narudore.rakitpc.pcbuilder.PCBuild;

/**
 * Undo action for a deleted build. index and position are the build's slots in allBuilds and
 * displayedBuilds at removal. If either list changed size since then, reinsertion lands elsewhere
 * or throws.
 */
final class BuildListAdapter$2 implements View.OnClickListener {
    final BuildListAdapter adapter;
    final int index;
    final PCBuild build;
    final int position;
    final BuildDeleteListener listener;

    BuildListAdapter$2(BuildListAdapter adapter, int index, PCBuild build, int position) {
        this.adapter = adapter;
        this.index = index;
        this.build = build;
        this.position = position;
        listener = null;
    }

    @Override
    public final void onClick(View v) {
        // return the build to the list
        adapter.allBuilds.add(index, build);
        adapter.displayedBuilds.add(position, build);
        adapter.notifyItemInserted(position);
        adapter.pendingRemoval.remove(build);
        if (listener != null) {
            listener.onBuildDeleted(build);
        }
    }
}
