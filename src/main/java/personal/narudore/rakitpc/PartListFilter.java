package personal.narudore.rakitpc;

import java.util.ArrayList;
import java.util.List;

import personal.narudore.rakitpc.pcbuilder.Product;
import personal.narudore.rakitpc.search.SearchPartConstraint;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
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
     * Filters allParts by the constraint off the main thread (PartListFilter$2), then shows the
     * result on the main thread (PartListFilter$1) and tells the listener, which may be null.
     */
    final void filter(SearchPartConstraint constraint, FilterDoneListener listener) {
        this.constraint = constraint;
        Observable.create(new PartListFilter$2(this))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PartListFilter$1(this, listener));
    }

    interface FilterDoneListener {
        void onFilterDone();
    }

}
