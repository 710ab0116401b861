/*
 * Subclasses supply a layout, the spinner's id in it, the values to offer and the constraint
 * class. This base inflates the layout, fills the spinner, and copies the spinner to and from the
 * constraint's choice, on top of the name, price and brand inputs that SearchPartDialog handles.
 * The casts in applyInputs and populateInputs require the constraint in use to be a
 * ChoiceConstraint, which the subclasses' createConstraint supplies.
 */
package personal.narudore.rakitpc.search;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import personal.narudore.rakitpc.SearchPartDialog;
import personal.narudore.rakitpc.pcbuilder.Product;

/**
 * The common search form plus one spinner that picks "-" (any) or one value of a product
 * property, such as a PSU's wattage.
 */
abstract class ChoiceSearchFragment extends SearchPartDialog {
    private Spinner choiceSpinner;
    private ArrayAdapter<String> choiceAdapter;

    abstract int layoutId();

    abstract int spinnerId();

    /** The values the spinner offers after "-". */
    abstract List<String> choices();

    @Override
    protected final View inflateView(LayoutInflater inflater) {
        return inflater.inflate(layoutId(), null);
    }

    @Override
    protected final void bindViews(View dialogView) {
        // The superclass binds the common inputs first. The spinner must then be bound before
        // populateInputs reads it.
        super.bindViews(dialogView);
        List<String> values = new ArrayList<>();
        // Position 0 is whatever toSpinnerValue gives for no choice, so the "any" entry always
        // leads the list.
        values.add(toSpinnerValue(null));
        values.addAll(choices());
        choiceAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, values);
        choiceSpinner = dialogView.findViewById(spinnerId());
        choiceSpinner.setAdapter(choiceAdapter);
    }

    @Override
    protected final void applyInputs() {
        super.applyInputs();
        ((ChoiceConstraint) searchConstraint).choice = readBrand(choiceSpinner);
    }

    @Override
    protected final void populateInputs() {
        super.populateInputs();
        // The stored choice goes through the same mapping as position 0, so a null choice selects
        // the "any" entry. animate is false so the selection is set without animation.
        String choice = toSpinnerValue(((ChoiceConstraint) searchConstraint).choice);
        choiceSpinner.setSelection(choiceAdapter.getPosition(choice), false);
    }

    /**
     * Matches the common constraint and, when a value is chosen, that value of the product.
     */
    abstract static class ChoiceConstraint extends SearchPartConstraint {
        String choice;

        abstract String valueOf(Product product);

        @Override
        public final boolean matches(Product product) {
            // A null or empty choice matches every product. Otherwise the product's value text
            // must equal the choice exactly, so "650" matches only a PSU whose wattage prints as
            // 650.
            return super.matches(product)
                    && (choice == null || choice.isEmpty() || choice.equals(valueOf(product)));
        }
    }
}
