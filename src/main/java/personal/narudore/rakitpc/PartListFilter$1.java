package personal.narudore.rakitpc;

import rx.functions.Action1;

/**
 * Applies the filtering result by copying filtered into the visible list and notifying the
 * adapter. It belongs on the thread that owns the RecyclerView.
 */
final class PartListFilter$1 implements Action1<Void> {
    final PartListFilter filter;
    final PartListFilter.FilterDoneListener listener;

    PartListFilter$1(PartListFilter filter, PartListFilter.FilterDoneListener listener) {
        this.filter = filter;
        this.listener = listener;
    }

    @Override
    public final void call(Void aVoid) {
        filter.displayedParts.clear();
        filter.displayedParts.addAll(filter.filtered);
        filter.adapter.notifyDataSetChanged();

        if (listener != null) {
            listener.onFilterDone();
        }
    }
}
