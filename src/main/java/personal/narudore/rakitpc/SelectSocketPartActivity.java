/*
 * Selection screen for parts tied to a CPU socket. loadParts fetches the parts matching the
 * inherited partType and socket on a computation thread, then filters them by the "socketDetail"
 * extra. A null detail keeps only parts without a detail, "ALL" keeps every part, and any other
 * value keeps only parts whose detail equals it. The result, or an empty list on error, reaches
 * the adapter on the main thread, and the progress dialog is closed in both cases.
 */
package personal.narudore.rakitpc;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import personal.narudore.android.DialogHelper;
import personal.narudore.rakitpc.pcbuilder.Product;
import personal.narudore.rakitpc.pcbuilder.SocketProduct;
import personal.narudore.rakitpc.provider.PartDataSource;

import rx.Subscriber;

public class SelectSocketPartActivity extends SelectPartActivity {
    /**
     * Set once from the intent in onCreate; it stays null when the extra is absent, which selects
     * the "parts without a detail" mode.
     */
    private String socketDetail;

    @Override
    protected final void loadParts() {
        final DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showProgress();
        final PartDataSource partDataSource = ((MyApp)this.getApplication()).partDataSource;

        rx.Observable.create(new rx.Observable.OnSubscribe<List<Product>>() {
            @Override
            public final void call(Subscriber<? super List<Product>> subscriber) {
                // partType and socket are base-class fields, read here on the background thread.
                List<Product> products = partDataSource.getPartsForSocket(SelectSocketPartActivity.this.partType,
                        SelectSocketPartActivity.this.socket);
                // A new list is always built, so even the "ALL" mode passes on a copy rather than
                // the source list.
                List<Product> newProducts = new ArrayList<>();

                // No socket detail: only parts without one; "ALL": every part; otherwise: parts with that detail
                if (SelectSocketPartActivity.this.socketDetail == null)  {

                    for (Product product : products) {

                        // Every product must be a SocketProduct, or the cast throws.
                        if (((SocketProduct)product).getSocketDetail() == null) {

                            newProducts.add(product);
                        }
                    }
                }
                else if (SelectSocketPartActivity.this.socketDetail.equals("ALL")) {

                    newProducts.addAll(products);
                }
                else {

                    for (Product product : products) {
                        String socketDetail = ((SocketProduct)product).getSocketDetail();

                        // Exact, case-sensitive equality: a requested detail "X" keeps only
                        // products whose detail is "X", and products with a null detail never
                        // match in this mode.
                        if (socketDetail != null && socketDetail.equals(SelectSocketPartActivity.this.socketDetail)) {

                            newProducts.add(product);
                        }
                    }
                }
                subscriber.onNext(newProducts);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.computation()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<List<Product>>() {
            @Override
            public final void call(List<Product> products) {
                SelectSocketPartActivity.this.showParts(products);
                dialogHelper.dismissProgress();
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public final void call(Throwable throwable) {

                // On failure the adapter gets an empty list directly rather than through
                // showParts, and the progress dialog is still dismissed.
                List<Product> products = Collections.emptyList();
                SelectSocketPartActivity.this.adapter.setParts(products);
                dialogHelper.dismissProgress();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.socketDetail = this.getIntent().getStringExtra("socketDetail");
        super.onCreate(savedInstanceState);
    }
}
