/*
 * Choice search for storage with a fixed two-entry list. Unlike the fan and PSU forms, it needs no
 * extra argument.
 */
package personal.narudore.rakitpc.search;

import java.util.Arrays;
import java.util.List;

import personal.narudore.rakitpc.R;
import personal.narudore.rakitpc.pcbuilder.Product;
import personal.narudore.rakitpc.pcbuilder.TypedProduct;

/**
 * Storage search: HDD or SSD, as the catalog types them.
 */
public final class HddSearchFragment extends ChoiceSearchFragment {
    @Override
    int layoutId() {
        return R.layout.dialog_search_hdd;
    }

    @Override
    int spinnerId() {
        return R.id.spinnerType;
    }

    @Override
    List<String> choices() {
        return Arrays.asList("HDD", "SSD");
    }

    @Override
    protected SearchPartConstraint createConstraint() {
        return new TypeConstraint();
    }

    static final class TypeConstraint extends ChoiceConstraint {
        @Override
        String valueOf(Product product) {
            // The cast holds as the catalog reads HDD_SSD items as TypedProduct. Matching is
            // case-sensitive, so only a type of exactly "HDD" or "SSD" can be picked.
            return ((TypedProduct) product).getType();
        }
    }
}
