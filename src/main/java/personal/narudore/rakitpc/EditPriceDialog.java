/*
 * Lets the user type a new price for one part of a build. The host sets partName and price before
 * showing the dialog, which shows the name in a label and the price in an editable field. On save
 * the field is parsed and the name and new price go to the host, which must implement
 * PriceSaveListener. Both values survive recreation through the saved state and are cleared when
 * the dialog closes.
 */
package personal.narudore.rakitpc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import personal.narudore.android.DialogHelper;

/**
 * Dialog untuk custom harga pada suatu part dalam pc build
 */

public final class EditPriceDialog extends DialogFragment {
    private PriceSaveListener listener;
    private TextView nameView;
    private EditText priceInput;

    /** nama part */
    String partName;
    /** harga lama part tersebut */
    long price;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A failed cast is rethrown with the host named, so the missing interface is clear.
        try {
            listener = (PriceSaveListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PriceSaveListener");
        }
    }

    /**
     * partName and price must be set before the dialog is shown. onDismiss resets them to null and
     * 0, and onSaveInstanceState keeps them across a recreation.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if (savedInstanceState != null) {
            // After a recreation the host does not set these again, so they come from the saved
            // state.
            partName = savedInstanceState.getString("partName");
            price = savedInstanceState.getLong("price");
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_customize_part, null);
        nameView = (TextView) view.findViewById(R.id.textName);
        nameView.setText(partName);
        priceInput = (EditText) view.findViewById(R.id.textPrice);
        // The price is shown as plain digits with no formatting: 150000 becomes "150000", and
        // after a reset the field shows "0".
        priceInput.setText(Long.toString(price));
        final DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // Text that Long.parseLong rejects, such as "", "12.5", "1.000", padded digits
                    // or a number beyond long range, shows the error instead of saving. A leading
                    // minus sign is accepted, so "-5" is passed on as -5.
                    long newPrice = Long.parseLong(priceInput.getText().toString());
                    dialogInterface.dismiss();
                    listener.onPriceSaved(partName, newPrice);
                } catch (NumberFormatException nfe) {
                    priceInput.setError(getString(R.string.message_price_must_be_valid));
                }
            }
        };
        final AlertDialog priceDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.customize_part)
                .setView(view)
                .setPositiveButton(R.string.text_save, saveListener)
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        DialogHelper.keepOpenOnPositive(priceDialog, saveListener);
        priceInput.requestFocus();
        // Focus goes to the price field, and the keyboard is asked to open as the window appears
        // so typing can start at once.
        priceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return priceDialog;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateDialog.
        outState.putString("partName", partName);
        outState.putLong("price", price);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared so a reused instance does not show the previous part; the host has to set both
        // again before the next show.
        partName = null;
        price = 0;
    }

    public interface PriceSaveListener {
        void onPriceSaved(String partName, long newPrice);
    }
}
