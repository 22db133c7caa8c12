/*
 * Opens a PDF document on the calling thread and reports the outcome to the PDFView on the UI
 * thread. load asks the document source for a PdfDocument and builds a PdfFile from it, using the
 * view's current size and layout settings. It keeps the resulting file, the error or a cancelled
 * flag in fields that the posted UI task reads afterwards.
 */
package app.filelist.db;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.garsano.compress_pdf.PDFView;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import app.filelist.db.source.PdfDocumentOpener;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class DocumentLoader {

    public final PDFView pdfView;
    public boolean cancelled;
    public PdfFile result;
    public final int[] userPages;
    public Throwable error;
    public final Context context;
    public final PdfDocumentOpener documentSource;
    public final String password;
    public final PdfiumCore pdfiumCore;
    public final ThreadPoolExecutor.DiscardPolicy discardPolicy;
    public final ArrayBlockingQueue queue;

    public DocumentLoader  (PdfDocumentOpener documentSource, String password, int[] userPages,
                         PDFView pdfView, PdfiumCore pdfiumCore, Context context) {
        this.context = context;
        this.documentSource = documentSource;
        this.userPages = userPages;
        this.cancelled = false;
        this.pdfView = pdfView;
        this.password = password;
        this.pdfiumCore = pdfiumCore;
        this.discardPolicy = new ThreadPoolExecutor.DiscardPolicy();

        this.queue = new ArrayBlockingQueue<Runnable>(2);

    }

    /**
     * Reads the size at call time; a view that has not been laid out yet reports 0 by 0.
     */
    public final Size measureView(PDFView pdfView) {
        return new Size(pdfView.getWidth(), pdfView.getHeight());
    }

    public void load(ExecutorService executor) {
        try {
            if (pdfView != null) {
                PdfDocument document = documentSource.createDocument(pdfView.getContext(), pdfiumCore, password);
                result = new PdfFile(pdfiumCore, document, pdfView.getPageFitPolicy(), measureView(pdfView),
                        userPages, pdfView.isSwipeVertical(), pdfView.getSpacingPx(), pdfView.isAutoSpacingEnabled(), pdfView.isFitEachPage());
                // An interrupt of the loading thread marks the load cancelled, so the UI task
                // skips loadComplete. Otherwise the given executor is shut down, which lets tasks
                // already submitted finish but rejects new ones.
                if (Thread.currentThread().isInterrupted()) {
                    cancelled = true;
                } else {
                    executor.shutdown();
                }
            } else {
                // Without a view the failure is only stored; the UI task also checks pdfView and
                // then reports nothing.
                error = new NullPointerException("pdfView == null");
            }
        } catch (PdfPasswordException e1) {

            // A new PdfPasswordException replaces the caught one, so the view gets a password
            // error without the original message or stack trace.
            error = new PdfPasswordException();
        } catch (IOException e) {
            e.printStackTrace();
            error = e;
        }

        ((AppCompatActivity) context).
                runOnUiThread(() -> {
                    // The cast above needs the context to be an AppCompatActivity, else it throws
                    // ClassCastException. This task runs on the UI thread and reports a stored
                    // error first, otherwise the result unless cancelled.
                    if (pdfView != null) {
                        if (error != null) {
                            pdfView.loadError(error);
                            return;
                        }
                        if (!cancelled) {
                            pdfView.loadComplete(result);
                        }
                    }
                });

    }
}
