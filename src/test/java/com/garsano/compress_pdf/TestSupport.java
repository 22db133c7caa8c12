/*
 * pdf writes each test file with iText into the app's external files folder and hands it out as a
 * FileProvider content Uri. waitFor polls a condition against a 10-second real-time limit,
 * alternating a real sleep with advancing Robolectric's main looper, so background threads and
 * main-thread callbacks both make progress. latestToast reads the text of the app's own toast
 * layout.
 */
package com.garsano.compress_pdf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfWriter;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test PDFs written into the app folder, and waiting for the viewer's worker threads. */
public class TestSupport {

    /** A PDF with one page per (width, height) pair, filled with uncompressed text; password may be null. */
    public static Uri pdf(Context context, String name, String password, float... sizes) throws Exception {
        // FileProvider caches its roots across tests, while each test gets a new app folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it is reached by reflection and read with a null
        // instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File file = new File(context.getExternalFilesDir(null), name);
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        writer.setCompressionLevel(PdfStream.NO_COMPRESSION);
        if (password != null) {
            // The given password is the user password needed to open the file; the owner password
            // is fixed, with AES-128 and printing allowed.
            writer.setEncryption(password.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
        }
        for (int i = 0; i < sizes.length; i += 2) {
            // The page size applies to the next page begun, so it is set before open() for the
            // first page and before newPage() for the rest.
            document.setPageSize(new Rectangle(sizes[i], sizes[i + 1]));
            if (i == 0) {
                document.open();
            } else {
                document.newPage();
            }
            for (int line = 0; line < (sizes[i + 1] - 72) / 20; line++) {
                document.add(new Paragraph(("page " + (i / 2 + 1) + " ").repeat((int) (sizes[i] - 72) / 50)));
            }
        }
        document.close();
        // getUriForFile fails unless a FileProvider is registered under this authority and the
        // file lies under one of its paths.
        return FileProvider.getUriForFile(context, "com.garsano.compress_pdf", file);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The limit is wall-clock time, not the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            // Each round sleeps 10 ms for worker threads and advances the main looper 10 ms so
            // posted results run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    public static String latestToast() {
        // Needs a toast shown with a view that holds R.id.txtsms.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtsms)).getText().toString();
    }
}
