/*
 * Handles the confirm button of a dialog. It saves the position of the checked compression option
 * as the activity's pageOrientation, then launches the system picker to create a PDF. If the
 * picker cannot be launched, it writes the PDF into the app's external files directory and shows
 * the saved path in a toast.
 */
package app.filelist.db;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.garsano.compress_pdf.MainActivity;

import java.io.File;

public class CreatePdfClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public CreatePdfClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The value stored is the checked button's position among the group's children, not its
        // view id. With nothing checked, the id is -1, findViewById returns null and indexOfChild
        // gives -1.
        int radioId = this.activity.compressionGroup.getCheckedRadioButtonId();
        View radioButton = this.activity.compressionGroup.findViewById(radioId);
        this.activity.pageOrientation = this.activity.compressionGroup.indexOfChild(radioButton);
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_TITLE, "images_to_pdf.pdf");
        // The request code is stored on the activity before launch, so it is already set when the
        // picker's result comes back.
        activity.requestCode = MainActivity.CREATE_PDF;
        try {
            activity.documentLauncher.launch(intent);
        } catch (ActivityNotFoundException | IllegalStateException e) {
            // no document picker: save into the app's external files directory
            File file = new File(activity.getExternalFilesDir(null) + File.separator + "images_to_pdf.pdf");
            // The fallback builds a URI from the app's FileProvider authority, so saveImagesToPdf
            // is called with a URI in both cases.
            activity.saveImagesToPdf(FileProvider.getUriForFile(activity, "com.garsano.compress_pdf", file));
            Toast.makeText(activity, "Saved:" + file.getPath(), Toast.LENGTH_LONG).show();
        }
    }
}
