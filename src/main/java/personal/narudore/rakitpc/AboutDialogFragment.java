/*
 * Shows the About dialog. It reads the part data's last update time from the application's data
 * source, formats it as day, full month name and year, and puts it in place of the {date} marker
 * in the about text. The neutral button opens an email app with a prefilled recipient and subject.
 */
package personal.narudore.rakitpc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public final class AboutDialogFragment extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        MyApp app = (MyApp) getActivity().getApplication();
        long time = app.partDataSource.getLastUpdateMillis();
        String date = DateFormat.format("d MMMM yyyy", time).toString();

        // Every {date} marker in the string resource is replaced, so the resource decides where
        // the date appears.
        String content = getString(R.string.text_about_content).replace("{date}", date);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.text_about)
                .setMessage(content)
                .setPositiveButton(R.string.text_ok, null)
                .setNeutralButton(R.string.text_contact, null);
        AlertDialog alertDialog = builder.create();
        // The neutral button exists only once the dialog is shown. A View click listener replaces
        // AlertDialog's own button handling, so pressing it starts the email intent without
        // dismissing the dialog.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialog) {
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        String[] addresses = {"developer@mail.example"};
                        String subject = getString(R.string.email_title);
                        String message = "";
                        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps.
                        // The recipient and subject come from the extras.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        startActivity(intent);
                    }
                });
            }
        });
        return alertDialog;
    }
}
