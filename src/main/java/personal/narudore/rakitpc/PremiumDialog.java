/*
 * Shows information about buying premium, with a title, a message and two buttons, each of which
 * closes the dialog. onAttach requires the hosting context to implement PremiumPurchaseListener
 * and throws ClassCastException naming the context otherwise.
 */
package personal.narudore.rakitpc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog untuk membeli premium
 */

public final class PremiumDialog extends DialogFragment {
    private PremiumPurchaseListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PremiumPurchaseListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PremiumPurchaseListener");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button uses the title string as its label.
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.text_premium_title)
                .setMessage(R.string.message_premium_info)
                .setPositiveButton(R.string.text_premium_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        PremiumPurchaseListener purchaseListener = listener;
                    }
                })
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
    }

    /**
     * Has no methods, so implementing it is all that onAttach checks.
     */
    public interface PremiumPurchaseListener {
    }
}
