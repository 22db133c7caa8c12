/*
 * A stateless listener shared through INSTANCE; any dialog button it is attached to just dismisses
 * that dialog.
 */
package app.filelist.db;

import android.content.DialogInterface;

/**
 * The rename dialog's Cancel button: closes the dialog.
 */
public class CancelListener implements DialogInterface.OnClickListener {

    public static final CancelListener INSTANCE = new CancelListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
