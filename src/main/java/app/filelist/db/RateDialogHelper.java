/*
 * Shows a rating dialog over the given activity. The no-thanks button only closes it. The OK
 * button closes it and opens the app's store page with an ACTION_VIEW intent.
 */
package app.filelist.db;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.Toast;

import com.garsano.compress_pdf.R;

public class RateDialogHelper {

    public final Activity activity;

    public RateDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public final void openPlayStore() {

        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));

        // If no installed app can handle the link, startActivity throws ActivityNotFoundException,
        // and a long toast is shown instead.
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast
                    .makeText(activity, " unable to find market app",
                            Toast.LENGTH_LONG).show();
        }

    }

    public void show() {
        Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.rate_dialog);

        // The buttons are looked up after setContentView, since before it the dialog has no layout
        // and findViewById would return null.
        Button btnot = dialog.findViewById(R.id.btnothank);
        btnot.setOnClickListener(v -> dialog.dismiss());

        Button btok = dialog.findViewById(R.id.btok);
        btok.setOnClickListener(v -> {
            dialog.dismiss();
            openPlayStore();
        });

        dialog.show();
    }

}
