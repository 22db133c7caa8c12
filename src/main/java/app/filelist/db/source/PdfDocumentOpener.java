/*
 * Turns a content Uri into a Pdfium document by opening a read-only file descriptor through the
 * content resolver; failures to open or to parse reach the caller as IOException.
 */
package app.filelist.db.source;

import android.content.Context;
import android.net.Uri;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

/**
 * Opens the PDF behind a Uri through Pdfium.
 */
public class PdfDocumentOpener {
    public final Uri uri;

    public PdfDocumentOpener(Uri uri) {
        this.uri = uri;
    }

    public PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException {
        return core.newDocument(context.getContentResolver().openFileDescriptor(uri, "r"), password);
    }
}
