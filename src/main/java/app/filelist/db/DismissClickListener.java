/*
 * A dialog button handler that only dismisses the dialog; onClick does not use the stored
 * activity.
 */
package app.filelist.db;

import android.content.DialogInterface;

import com.garsano.compress_pdf.MainActivity;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public DismissClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
