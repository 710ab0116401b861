/*
 * Shows a list of PC builds in a RecyclerView, each row with the build name, its formatted total
 * price and a tag line naming the kinds of parts it has. allBuilds holds every build and
 * displayedBuilds holds the subset matching the last search. Rows are bound from displayedBuilds,
 * while adds and updates go into allBuilds and then rerun BuildFilter with its stored query, which
 * rebuilds displayedBuilds. A tapped row is mapped back to its build through the view holder's
 * adapter position and handed to clickListener. The nested Snackbar callback and undo listener
 * support deleting a build with undo, and the undo puts the build back at its saved places in both
 * lists.
 */
package personal.narudore.rakitpc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import personal.narudore.android.ItemCallback;
import personal.narudore.rakitpc.pcbuilder.PCBuild;
import personal.narudore.rakitpc.pcbuilder.Part;
import personal.narudore.util.PriceFormatter;

/**
 * Menghandle binding data PCBuild ke view
 * Juga handle klik event ketika salah satu item di klik
 */

final class BuildListAdapter extends RecyclerView.Adapter implements View.OnClickListener, Filterable {
    /** informasi pc build yang sudah di filter */
    List<PCBuild> displayedBuilds;
    /** informasi semua pc build */
    List<PCBuild> allBuilds;
    /**
     * Builds taken out of the lists whose deletion is not yet final; the undo listener removes a
     * build from here when it puts it back.
     */
    @SuppressWarnings({"WeakerAccess", "CanBeFinal"})
    List<PCBuild> pendingRemoval;

    /** context adapter */
    private Context context;
    /** akses filter list view */
    private BuildFilter filter;

    /** listener klik item */
    ItemCallback<PCBuild> clickListener;

    /**
     * The list this adapter feeds; used to post work to the main thread and to find the view
     * holder of a tapped row.
     */
    @SuppressWarnings("WeakerAccess")
    RecyclerView recyclerView;

    /**
     * allBuilds is kept as given, not copied, so sorts, adds and undos change the caller's list.
     * displayedBuilds starts as a copy of it, so every build shows until a filter runs.
     */
    public BuildListAdapter(RecyclerView recyclerView, List<PCBuild> allBuilds) {
        this.recyclerView = recyclerView;
        this.allBuilds = allBuilds;
        displayedBuilds = new ArrayList<>(this.allBuilds);
        pendingRemoval = new ArrayList<>();
        filter = new BuildFilter();
    }

    /**
     * position indexes displayedBuilds, not allBuilds, so it must be an adapter position from 0 to
     * getItemCount() - 1.
     */
    private PCBuild getBuild(int position) {
        return displayedBuilds.get(position);
    }

    /**
     * Mengurutkan list PC build
     * @param comparator fungsi compare untuk mengurutkan list
     */
    public final void sortBuilds(Comparator<PCBuild> comparator) {
        // Both lists get the same comparator, so later filter runs, which walk allBuilds in order,
        // keep the order the user chose.
        Collections.sort(allBuilds, comparator);
        Collections.sort(displayedBuilds, comparator);
        notifyDataSetChanged();
    }

    /**
     * Menambah satu pc build
     * @param build pc build yang ditambah
     */
    public final void addBuild(PCBuild build) {
        // Size before the add, compared after filtering to decide whether to announce an insertion
        // at row 0.
        int size = displayedBuilds.size();
        // New builds go to the front of allBuilds, so under the current query a match becomes the
        // first row.
        allBuilds.add(0, build);
        filter.filter(filter.lastQuery); // will call notifyDataSetChanged() in publishResults()
        if (displayedBuilds.size() > size) {
            notifyItemInserted(0);
        }
    }

    /**
     * Update informasi suatu pc build
     * pc build harus sudah pernah ditambah sebelumnya dan id-nya tidak boleh berubah
     * @param build pc build baru/pembaharuan
     */
    public final void updateBuild(final PCBuild build) {
        // The posted Runnable finds the existing entry by this id; if no build in allBuilds has
        // it, nothing is replaced and only the filter reruns.
        final long id = build.id;
        // Import and catalog updates call this off the main thread; the lists are only changed
        // and redrawn on it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < allBuilds.size(); i++) {
                    if (allBuilds.get(i).id == id) {
                        allBuilds.set(i, build);
                        break;
                    }
                }
                // Rerunning the saved query rebuilds displayedBuilds from allBuilds, so the
                // replaced build shows in its row, or drops out if its new name no longer matches.
                filter.filter(filter.lastQuery); // will call notifyDataSetChanged() in publishResults()
            }
        });
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }

    @Override
    public final int getItemCount() {
        return displayedBuilds.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // context used below is set in onCreateViewHolder, which the RecyclerView calls before any
        // bind.
        BuildViewHolder viewHolder = (BuildViewHolder) holder;
        PCBuild build = getBuild(position);
        viewHolder.nameView.setText(build.name);
        viewHolder.priceView.setText(PriceFormatter.format(build.totalPrice()));

        // menuliskan information tags dari build information
        String tag = "";
        // tagStringId and parts must keep the same length and order, because tagStringId[i] names
        // the kind of parts[i]. Paired slots, such as the two drives, coolers, monitors, input
        // sets and case fans, repeat the same tag.
        int[] tagStringId = new int[] { R.string.tag_cpu, R.string.tag_mobo, R.string.tag_memory,
                R.string.tag_vga, R.string.tag_hdd_ssd, R.string.tag_hdd_ssd, R.string.tag_psu,
                R.string.tag_case, R.string.tag_hsf, R.string.tag_hsf, R.string.tag_optical_drive,
                R.string.tag_monitor, R.string.tag_monitor, R.string.tag_mouse_keyboard,
                R.string.tag_mouse_keyboard, R.string.tag_case_fan, R.string.tag_case_fan,
                R.string.tag_speaker, R.string.tag_ups_stabilizer, R.string.tag_headset,
                R.string.tag_sound_card, R.string.tag_thermal_paste};
        Part[] parts = new Part[] { build.cpu, build.motherboard, build.memory, build.vga,
                build.hddSsd1, build.hddSsd2, build.psu, build.casing, build.hsf1, build.hsf2,
                build.opticalDrive, build.monitor1, build.monitor2, build.mouseKeyboard1,
                build.mouseKeyboard2 ,build.caseFan1, build.caseFan2, build.speaker,
                build.upsStabilizer, build.headset, build.soundCard, build.thermalPaste};
        for (int i = 0; i < parts.length; i++) {
            Part p = parts[i];
            if (p != null) {
                String tagName = context.getString(tagStringId[i]);
                // Keeps each tag once even when both slots of a pair are filled. Example: with
                // cpu, hddSsd1 and hddSsd2 set, the text is the CPU tag, " - ", then the HDD/SSD
                // tag a single time.
                if (!tag.contains(tagName)) {
                    if (!tag.isEmpty())
                        tag += " - ";
                    tag += tagName;
                }
            }
        }
        TextView tagView = viewHolder.tagView;
        // A build with no parts hides the tag line instead of showing it empty.
        if (tag.isEmpty()) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setText(tag);
            tagView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onClick(View v) {
        if (clickListener != null) {
            // One listener instance serves every row, so the tapped view is matched back to its
            // holder to learn which build it shows.
            BuildViewHolder vw = (BuildViewHolder) recyclerView.getChildViewHolder(v);
            // A row tapped after the list changed and before it is laid out again has no position.
            if (vw.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            PCBuild build = getBuild(vw.getAdapterPosition());
            clickListener.onSelected(build);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored here and reused by onBindViewHolder to read the tag strings.
        context = parent.getContext();
        LayoutInflater buildInflater = LayoutInflater.from(context);
        View buildView = buildInflater.inflate(R.layout.list_item_build, parent, false);
        buildView.setOnClickListener(this);
        return new BuildViewHolder(buildView);
    }

    static final class BuildViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, tagView, priceView;
        @SuppressWarnings("WeakerAccess")
        public BuildViewHolder(View buildView) {
            super(buildView);
            nameView = (TextView) buildView.findViewById(R.id.textName);
            tagView = (TextView) buildView.findViewById(R.id.textBuildTag);
            priceView = (TextView) buildView.findViewById(R.id.textPrice);
        }
    }

    /**
     * Runs performFiltering off the main thread and publishResults on it, as android.widget.Filter
     * does. lastQuery keeps the last published query so that addBuild and updateBuild can rerun
     * it.
     */
    final class BuildFilter extends Filter {

        private List<PCBuild> matches;
        private CharSequence lastQuery;

        private BuildFilter() {
            matches = new ArrayList<>();
        }

        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Each run hands out its own list, which publishResults copies into displayedBuilds, so
            // a later run cannot clear it before it is published.
            matches = new ArrayList<>();
            // A null or blank query matches every build. Otherwise the lowercased query is split
            // on single spaces, and a build matches only if its lowercased name contains every
            // piece, in any order: "gaming rig" matches "Rig Gaming 2" but not "Gaming PC".
            if (constraint != null && constraint.toString().trim().length() != 0) {
                String[] constraintParts = constraint.toString().toLowerCase().trim().split(" ");
                // A copy is walked, since the UI thread may add, remove or sort allBuilds meanwhile.
                for (PCBuild build : new ArrayList<>(allBuilds)) {
                    String buildName = build.name.toLowerCase();
                    boolean isMatch = true;
                    for (String part : constraintParts) {
                        if (!buildName.contains(part)) {
                            isMatch = false;
                            break;
                        }
                    }
                    if (isMatch) {
                        matches.add(build);
                    }
                }
            } else {
                matches.addAll(allBuilds);
            }

            filterResults.values = matches;
            filterResults.count = matches.size();

            return filterResults;
        }

        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // Set only when results are published, so lastQuery is always the query behind the
            // rows now shown.
            lastQuery = constraint;
            displayedBuilds.clear();
            // The same list object is kept and only its contents are replaced with the published
            // matches.
            displayedBuilds.addAll((List<PCBuild>) results.values);
            notifyDataSetChanged();
        }
    }

    /**
     * Attached to the Snackbar shown after a delete. The delete is reported to the listener, if
     * there is one, when the bar closes in any way other than its action (timeout, swipe, or being
     * replaced), so pressing the action cancels the report.
     */
    static final class DeletedBuildCallback extends Snackbar.Callback {
        final BuildListAdapter adapter;
        final BuildDeleteListener listener;
        final PCBuild build;

        DeletedBuildCallback(BuildListAdapter adapter, BuildDeleteListener listener, PCBuild build) {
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

    /**
     * Snackbar action that reverses a delete. index is the build's former place in allBuilds and
     * position is its former row in displayedBuilds; each must still lie between 0 and that list's
     * current size, or add throws IndexOutOfBoundsException.
     */
    static final class UndoDeleteListener implements View.OnClickListener {
        final BuildListAdapter adapter;
        final int index;
        final PCBuild build;
        final int position;
        final BuildDeleteListener listener;

        UndoDeleteListener(BuildListAdapter adapter, int index, PCBuild build, int position) {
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
            // Announces only the restored row rather than redrawing the whole list.
            adapter.notifyItemInserted(position);
            // Taking the build out of pendingRemoval marks it as no longer being deleted.
            adapter.pendingRemoval.remove(build);
            if (listener != null) {
                listener.onBuildDeleted(build);
            }
        }
    }

    /**
     * Receives a build whose deletion should be carried out.
     */
    public interface BuildDeleteListener {
        void onBuildDeleted(PCBuild build);
    }
}
