/*
 * Power-supply selection screen. An optional "minWattage" extra hides weaker units and appends the
 * required wattage to the title. The search dialog receives the distinct wattages of the loaded
 * parts in ascending order.
 */
package personal.narudore.rakitpc;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import personal.narudore.rakitpc.pcbuilder.Product;
import personal.narudore.rakitpc.pcbuilder.WattageProduct;
import personal.narudore.rakitpc.search.PsuSearchFragment;

public class SelectPsuActivity extends SelectPartActivity {
    private int minWattage;

    // Distinct wattages of all parts, smallest first
    private ArrayList<String> getWattages() {
        ArrayList<Integer> integers = new ArrayList<>();

        for (Product product : adapter.allParts) {
            int wattage = ((WattageProduct)product).getWattage();

            if (wattage > 0 && !integers.contains(wattage)) {
                integers.add(wattage);
            }
        }
        Collections.sort(integers);

        ArrayList<String> wattages = new ArrayList<>(integers.size());

        for (int wattage : integers) {
            wattages.add(Integer.toString(wattage));
        }
        return wattages;
    }

    @Override
    protected final void showParts(List<Product> products) {

        // Drop the power supplies too weak for the build
        for (Iterator<Product> iter = products.iterator(); iter.hasNext();)  {
            WattageProduct wattageProduct = (WattageProduct)iter.next();

            // The comparison is strict: with minWattage 500, a 450 W unit is dropped while 500 W
            // and 650 W units stay. With minWattage 0, no unit of non-negative wattage is dropped.
            if (wattageProduct.getWattage() < this.minWattage)
                iter.remove();
        }
        super.showParts(products);
    }

    @Override
    protected final SearchPartDialog createSearchDialog() {

        SearchPartDialog dialog = new PsuSearchFragment();
        Bundle bundle = new Bundle();

        bundle.putStringArrayList("watts", this.getWattages());

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = this.getIntent().getExtras();

        // The launching intent must carry extras; a missing key yields 0, which disables
        // filtering.
        this.minWattage = extras.getInt("minWattage", 0);

        if (this.minWattage > 0) {
            ActionBar actionBar = this.getSupportActionBar();
            // For example, a title "Power Supply" with minWattage 500 becomes "Power Supply (500
            // W)".
            actionBar.setTitle(String.format("%s (%s W)", actionBar.getTitle(), this.minWattage));
        }
        super.onCreate(savedInstanceState);
    }
}
