/*
 * Wraps a PdfViewActivity in an ActivityProvider, so other code can pass the activity along as
 * that interface.
 */
package app.filelist.db;

import com.garsano.compress_pdf.PdfViewActivity;

import app.filelist.db.listener.ActivityProvider;

public class ActivityWrapper implements ActivityProvider {
    public final PdfViewActivity activity;

    public ActivityWrapper(PdfViewActivity activity) {
        this.activity = activity;
    }
}
