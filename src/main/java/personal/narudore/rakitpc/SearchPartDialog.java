/*
 * Shows a search dialog with a name field, minimum and maximum price fields and a brand spinner,
 * and passes the filled SearchPartConstraint to the hosting Context through OnSearchListener.
 * onCreate takes the constraint from saved state first, then from the "searchConstraint" argument,
 * and otherwise creates a new one. It builds the brand list from the "brands" argument, with a "-"
 * entry first that means no brand. onCreateDialog then inflates, binds and fills the views from
 * that constraint, and a positive click copies the inputs back into the same object before handing
 * it on.
 */
package personal.narudore.rakitpc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import personal.narudore.rakitpc.search.SearchPartConstraint;

public class SearchPartDialog extends DialogFragment {
    /**
     * Callback the hosting Context must implement; onAttach enforces this with a cast.
     */
    interface OnSearchListener {
        void onSearchSubmitted(SearchPartConstraint searchPartConstraint);
    }

    /**
     * The single constraint that populateInputs reads, applyInputs overwrites in place and
     * onSaveInstanceState stores.
     */
    protected SearchPartConstraint searchConstraint;

    private EditText nameInput;
    private EditText minPriceInput;
    private EditText maxPriceInput;
    private Spinner brandSpinner;
    private ArrayAdapter<String> brandAdapter;
    /**
     * Spinner entries: index 0 is always the "-" placeholder, followed by the argument brands in
     * their given order.
     */
    private List<String> brands;

    private OnSearchListener searchListener;

    protected View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.dialog_search_part, null);
    }

    protected SearchPartConstraint createConstraint() {
        return new SearchPartConstraint();
    }

    protected void bindViews(View dialogView) {
        nameInput = dialogView.findViewById(R.id.textName);
        minPriceInput = dialogView.findViewById(R.id.textMinPrice);
        maxPriceInput = dialogView.findViewById(R.id.textMaxPrice);
        brandSpinner = dialogView.findViewById(R.id.spinnerBrand);
        // The adapter is built from brands, so onCreate must have filled that list before this
        // runs.
        brandAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, brands);
        brandSpinner.setAdapter(brandAdapter);
    }

    protected void applyInputs() {
        searchConstraint.name = nameInput.getText().toString();
        // Lowercased, space-separated words of the name; null when the name is empty
        searchConstraint.nameConstraints = searchConstraint.name != null && !searchConstraint.name.isEmpty()
                ? searchConstraint.name.trim().toLowerCase().split(" ")
                : null;

        // The raw text is kept so populateInputs can restore exactly what was typed, while
        // minPrice holds the number used for filtering.
        searchConstraint.minPriceStr = minPriceInput.getText().toString();
        searchConstraint.minPrice = SearchPartConstraint.parseIntOrNegative(searchConstraint.minPriceStr);
        // Any negative parse result is clamped to 0, so the lower bound is never negative.
        if (searchConstraint.minPrice < 0) searchConstraint.minPrice = 0;

        searchConstraint.maxPriceStr = maxPriceInput.getText().toString();
        searchConstraint.maxPrice = SearchPartConstraint.parseIntOrNegative(searchConstraint.maxPriceStr);
        // A negative parse result becomes Integer.MAX_VALUE, which leaves the upper bound open.
        if (searchConstraint.maxPrice < 0) searchConstraint.maxPrice = Integer.MAX_VALUE;

        searchConstraint.brand = readBrand(brandSpinner);
    }

    protected void populateInputs() {
        nameInput.setText(searchConstraint.name);
        minPriceInput.setText(searchConstraint.minPriceStr);
        maxPriceInput.setText(searchConstraint.maxPriceStr);
        String brandData = searchConstraint.brand;
        String brand = toSpinnerValue(brandData);
        // toSpinnerValue turns a null or empty brand into "-", so a constraint with no brand
        // selects the placeholder at position 0; false skips the selection animation.
        brandSpinner.setSelection(brandAdapter.getPosition(brand), false);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is rethrown with a message naming the context.
            searchListener = (OnSearchListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSearchListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is checked before the arguments, so a constraint submitted before a
        // recreation wins over the original argument.
        if (searchConstraint == null && savedInstanceState != null) {
            searchConstraint = (SearchPartConstraint)savedInstanceState.get("searchConstraint");
        }
        Bundle args = getArguments();
        if (args != null) {
            if (searchConstraint == null) {
                searchConstraint = (SearchPartConstraint) args.get("searchConstraint");
            }
            if (brands == null) {
                List<String> argBrands = args.getStringArrayList("brands");
                if (argBrands != null) {
                    // The capacity leaves room for the placeholder; for example, arguments [A, B]
                    // give [-, A, B].
                    brands = new ArrayList<>(argBrands.size() + 1);
                    brands.add("-");
                    brands.addAll(argBrands);
                }
            }
        }
        if (searchConstraint == null) searchConstraint = createConstraint();
        // These fallbacks guarantee both fields are non-null before onCreateDialog; Arrays.asList
        // gives a fixed-size list holding only "-".
        if (brands == null) brands = Arrays.asList("-");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflateView(inflater);
        // Views must be bound before populateInputs writes into them.
        bindViews(dialogView);
        populateInputs();
        DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Inputs are read only on a positive click, so cancelling leaves searchConstraint
                // unchanged.
                applyInputs();
                if (searchListener != null)
                    searchListener.onSearchSubmitted(searchConstraint);
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.text_search_part)
                .setView(dialogView)
                .setPositiveButton(R.string.text_search, onPositiveClick)
                .setNegativeButton(R.string.text_cancel, null)
                .create();
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back, so SearchPartConstraint must be
        // Serializable.
        outState.putSerializable("searchConstraint", searchConstraint);
    }

    protected static String readBrand(Spinner brandSpinner) {
        String brand = brandSpinner.getSelectedItem().toString();
        // "-" maps to an empty string, which toSpinnerValue maps back to "-".
        return brand.equals("-") ? "": brand;
    }

    protected static String toSpinnerValue(String brandData) {
        return brandData == null || brandData.isEmpty() ? "-" : brandData;
    }
}
