/*
 * Memory selection screen that can be narrowed to one DDR type through the "ddr" extra. The extra
 * is lowercased in onCreate. loadParts then fetches memory parts on a computation thread, keeps
 * those whose lowercased name contains that text, and shows the result on the main thread. A
 * progress dialog stays open for the duration of the load.
 */
package personal.narudore.rakitpc;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import personal.narudore.android.DialogHelper;
import personal.narudore.rakitpc.pcbuilder.PartType;
import personal.narudore.rakitpc.pcbuilder.Product;
import personal.narudore.rakitpc.provider.PartDataSource;

import rx.Subscriber;

public class SelectMemoryActivity extends SelectPartActivity {
    /**
     * Either lowercase text, or null or empty, which means no filtering.
     */
    private String ddr;

    @Override
    protected final void loadParts() {
        final DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showProgress();
        final PartDataSource partDataSource = ((MyApp)this.getApplication()).partDataSource;

        // Load the memory parts in the background, keeping only those matching the requested DDR type
        rx.Observable.create(new rx.Observable.OnSubscribe<List<Product>>() {
            @Override
            public final void call(Subscriber<? super List<Product>> subscriber) {
                List<Product> products = partDataSource.getParts(PartType.MEMORY);

                if (SelectMemoryActivity.this.ddr != null && !SelectMemoryActivity.this.ddr.isEmpty())  {
                    List<Product> newProducts = new ArrayList<>();

                    for (Product product : products) {
                        // Substring match on the lowercased name: an extra "DDR4" becomes "ddr4",
                        // which keeps "Kit DDR4 3200" but drops "DDR3 1600".
                        if (product.getName().toLowerCase().contains(SelectMemoryActivity.this.ddr)) {

                            newProducts.add(product);
                        }
                    }
                    products = newProducts;
                }
                subscriber.onNext(products);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.computation()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<List<Product>>() {
            @Override
            public final void call(List<Product> products) {
                SelectMemoryActivity.this.showParts(products);
                dialogHelper.dismissProgress();
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public final void call(Throwable error) {
                // On failure the adapter is emptied directly, bypassing showParts, and the
                // progress dialog is still dismissed.
                List<Product> products = Collections.emptyList();
                SelectMemoryActivity.this.adapter.setParts(products);
                dialogHelper.dismissProgress();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.ddr = this.getIntent().getStringExtra("ddr");

        if (this.ddr != null && !this.ddr.isEmpty()) {

            // Lowercased because names are compared in lowercase; a mixed-case extra would
            // otherwise never match.
            this.ddr = this.ddr.toLowerCase();
        }
        super.onCreate(savedInstanceState);
    }
}
