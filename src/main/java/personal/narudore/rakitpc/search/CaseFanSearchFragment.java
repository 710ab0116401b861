/*
 * Case fan search form. The size spinner lists the "sizes" argument, and a chosen size matches a
 * product whose millimetre size, written as a decimal integer, is exactly that text.
 */
package personal.narudore.rakitpc.search;

import java.util.List;

import personal.narudore.rakitpc.R;
import personal.narudore.rakitpc.pcbuilder.Product;
import personal.narudore.rakitpc.pcbuilder.SizedProduct;

/**
 * Case fan search: the fan sizes in millimetres to choose from come in the "sizes" argument.
 */
public final class CaseFanSearchFragment extends ChoiceSearchFragment {
    @Override
    int layoutId() {
        return R.layout.dialog_search_case_fan;
    }

    @Override
    int spinnerId() {
        return R.id.spinnerSize;
    }

    @Override
    List<String> choices() {
        return getArguments().getStringArrayList("sizes");
    }

    @Override
    protected SearchPartConstraint createConstraint() {
        return new SizeConstraint();
    }

    static final class SizeConstraint extends ChoiceConstraint {
        @Override
        String valueOf(Product product) {
            // The cast holds because the catalog reads every CASE_FAN item as a SizedProduct. A
            // size of 120 becomes "120", which must equal a "sizes" entry character for character
            // to match.
            return Integer.toString(((SizedProduct) product).getSizeMm());
        }
    }
}
