package personal.narudore.rakitpc;

import personal.narudore.rakitpc.pcbuilder.Product;
import rx.Observable;
import rx.Subscriber;

/**
 * Fills filtered from allParts using the current constraint, then emits a single null when done.
 * Results are read from filter.filtered, not from the emitted value.
 */
final class PartListFilter$2 implements Observable.OnSubscribe<Void> {
    final PartListFilter filter;

    PartListFilter$2(PartListFilter filter) {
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
