// Stand-in for the Pdfium renderer, whose native code does not load here: iText reads the
// document (page count, page sizes, password) and a rendered page is painted plain white.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.shockwave.pdfium.util.Size;

import java.io.IOException;

public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try {
            return new PdfDocument(new PdfReader(new ParcelFileDescriptor.AutoCloseInputStream(fd),
                    password == null ? null : password.getBytes()));
        } catch (BadPasswordException e) {
            throw new PdfPasswordException();
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.reader.getNumberOfPages();
    }

    public Size getPageSize(PdfDocument doc, int index) {
        Rectangle page = doc.reader.getPageSizeWithRotation(index + 1);
        return new Size((int) page.getWidth(), (int) page.getHeight());
    }

    /**
     * Opens nothing and returns the index, where Pdfium returns a native page pointer.
     */
    public long openPage(PdfDocument doc, int index) {
        return index;
    }

    /**
     * Ignores page, offset and size and only whitens the bitmap.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int index, int startX, int startY, int width, int height) {
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(PdfDocument doc) {
        doc.reader.close();
    }
}
