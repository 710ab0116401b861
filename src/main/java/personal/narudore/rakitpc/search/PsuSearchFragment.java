/*
 * Power supply search form. A chosen wattage matches a product whose wattage, written as a decimal
 * integer, equals the spinner text.
 */
package personal.narudore.rakitpc.search;

import java.util.List;

import personal.narudore.rakitpc.R;
import personal.narudore.rakitpc.pcbuilder.Product;
import personal.narudore.rakitpc.pcbuilder.WattageProduct;

/**
 * Power supply search: the wattages to choose from come in the "watts" argument.
 */
public final class PsuSearchFragment extends ChoiceSearchFragment {
    @Override
    int layoutId() {
        return R.layout.dialog_search_psu;
    }

    @Override
    int spinnerId() {
        return R.id.spinnerWattage;
    }

    @Override
    List<String> choices() {
        // Each entry must be plain digits, like the wattage's own text, or no product can match
        // it.
        return getArguments().getStringArrayList("watts");
    }

    @Override
    protected SearchPartConstraint createConstraint() {
        return new WattageConstraint();
    }

    static final class WattageConstraint extends ChoiceConstraint {
        @Override
        String valueOf(Product product) {
            // The cast holds because the catalog reads every PSU item as a WattageProduct.
            return Integer.toString(((WattageProduct) product).getWattage());
        }
    }
}
