/*
 * Case-fan selection screen that gives its search dialog the distinct fan sizes found in the parts
 * loaded so far.
 */
package personal.narudore.rakitpc;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

import personal.narudore.rakitpc.pcbuilder.Product;
import personal.narudore.rakitpc.pcbuilder.SizedProduct;
import personal.narudore.rakitpc.search.CaseFanSearchFragment;

public class SelectCaseFanActivity extends SelectPartActivity {

    // Distinct fan sizes of all parts, largest first
    private ArrayList<String> getSizes() {
        ArrayList<Integer> integers = new ArrayList<>();

        for (Product product : adapter.allParts) {
            int size = ((SizedProduct)product).getSizeMm();

            if (size > 0 && !integers.contains(size)) {
                integers.add(size);
            }
        }
        Collections.sort(integers, Collections.reverseOrder());

        ArrayList<String> sizes = new ArrayList<>(integers.size());

        for (int size : integers) {
            sizes.add(Integer.toString(size));
        }
        return sizes;
    }

    @Override
    protected final SearchPartDialog createSearchDialog() {
        SearchPartDialog dialog = new CaseFanSearchFragment();
        Bundle bundle = new Bundle();
        // The sizes are computed when the dialog is created, so they reflect the parts the adapter
        // holds at that moment.
        bundle.putStringArrayList("sizes", this.getSizes());
        dialog.setArguments(bundle);

        return dialog;
    }
}
