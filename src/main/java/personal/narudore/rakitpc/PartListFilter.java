package personal.narudore.rakitpc;

import java.util.ArrayList;
import java.util.List;

import personal.narudore.rakitpc.pcbuilder.Product;
import personal.narudore.rakitpc.search.SearchPartConstraint;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Mem-filter informasi komponen-komponen pada pc build
 */
final class PartListFilter {
    /** informasi part-part yang sudah di filter */
    List<Product> displayedParts;
    PartListAdapter adapter;
    /** informasi semua part-part dalam pc build */
    List<Product> allParts;
    /** informasi part-part hasil filter */
    List<Product> filtered;
    /** constraint filter */
    SearchPartConstraint constraint;

    /**
     * Holds the adapter's own allParts and displayedParts lists. filtered is a scratch list filled
     * by the filtering step and copied into displayedParts afterwards. A null constraint keeps
     * every part.
     */
    public PartListFilter(PartListAdapter adapter, List<Product> allParts,
                          List<Product> displayedParts) {
        this.adapter = adapter;
        this.allParts = allParts;
        this.displayedParts = displayedParts;
        filtered = new ArrayList<>();
    }

    /**
     * Filters allParts by the constraint off the main thread (FilterOnSubscribe), then shows the
     * result on the main thread (ShowResultAction) and tells the listener, which may be null.
     */
    final void filter(SearchPartConstraint constraint, FilterDoneListener listener) {
        this.constraint = constraint;
        Observable.create(new FilterOnSubscribe(this))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ShowResultAction(this, listener));
    }

    interface FilterDoneListener {
        void onFilterDone();
    }

    /**
     * Applies the filtering result by copying filtered into the visible list and notifying the
     * adapter. It belongs on the thread that owns the RecyclerView.
     */
    static final class ShowResultAction implements Action1<Void> {
        final PartListFilter filter;
        final FilterDoneListener listener;

        ShowResultAction(PartListFilter filter, FilterDoneListener listener) {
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

    /**
     * Fills filtered from allParts using the current constraint, then emits a single null when
     * done. Results are read from filter.filtered, not from the emitted value.
     */
    static final class FilterOnSubscribe implements Observable.OnSubscribe<Void> {
        final PartListFilter filter;

        FilterOnSubscribe(PartListFilter filter) {
            this.filter = filter;
        }

        @Override
        public final void call(Subscriber<? super Void> sub) {
            // Cleared first so repeated runs do not pile up old matches.
            filter.filtered.clear();

            // add everything if we don't have a filter constraint
            if (filter.constraint == null) {
                filter.filtered.addAll(filter.allParts);
            } else {
                for (Product part : filter.allParts) {
                    if (filter.constraint.matches(part)) {
                        filter.filtered.add(part);
                    }
                }
            }

            // onNext is required even if we're returning nothing,
            // otherwise none of other callbacks will be called
            sub.onNext(null);
            sub.onCompleted();
        }
    }

}
