/*
 * Wraps an open Pdfium document and precomputes where each page sits. The constructor reads every
 * page's native size once, mapping positions through userPages when they are given, and
 * recalculatePageSizes then fills widths, heights and offsets. These arrays are replaced whole
 * whenever the view size changes. The other methods take positions in this list and translate them
 * to document indices only when calling Pdfium.
 */
package app.filelist.db;

import android.graphics.Bitmap;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

/**
 * An open document laid out for a view: each page fitted to the view's width and placed one after
 * another along the scroll axis. Offsets and sizes are at zoom 1; callers pass the zoom.
 */
public class PdfFile {

    public enum FitPolicy { WIDTH }

    public final PdfiumCore pdfiumCore;
    public final PdfDocument pdfDocument;
    public final int[] userPages;
    public final boolean vertical;
    public final int spacing;
    public final boolean autoSpacing;
    public final boolean fitEachPage;
    public final int pagesCount;
    public final Size[] originalSizes;
    public float[] widths, heights, offsets;
    public float docLength, maxWidth, maxHeight;

    public PdfFile(PdfiumCore pdfiumCore, PdfDocument pdfDocument, FitPolicy pageFitPolicy, Size viewSize,
                   int[] userPages, boolean vertical, int spacing, boolean autoSpacing, boolean fitEachPage) {
        this.pdfiumCore = pdfiumCore;
        this.pdfDocument = pdfDocument;
        this.userPages = userPages;
        this.vertical = vertical;
        this.spacing = spacing;
        this.autoSpacing = autoSpacing;
        this.fitEachPage = fitEachPage;
        // With userPages, only the listed pages exist here, in that order; otherwise every
        // document page is used.
        pagesCount = userPages != null ? userPages.length : pdfiumCore.getPageCount(pdfDocument);
        originalSizes = new Size[pagesCount];
        for (int i = 0; i < pagesCount; i++) {
            originalSizes[i] = pdfiumCore.getPageSize(pdfDocument, documentPage(i));
        }
        recalculatePageSizes(viewSize);
    }

    public int documentPage(int page) {
        return userPages != null ? userPages[page] : page;
    }

    /**
     * Fits the pages to the view's width: all by the widest page's ratio, or each on its own with
     * fitEachPage. Auto spacing pads each page so that it fills the view along the scroll axis.
     */
    public void recalculatePageSizes(Size viewSize) {
        float widest = 0;
        for (Size size : originalSizes) {
            widest = Math.max(widest, size.getWidth());
        }
        widths = new float[pagesCount];
        heights = new float[pagesCount];
        offsets = new float[pagesCount];
        maxWidth = maxHeight = 0;
        float offset = 0;
        for (int i = 0; i < pagesCount; i++) {
            // Example with fitEachPage off: pages of 600×800 and 300×400 in a 1080-wide view share
            // the ratio 1080/600 = 1.8, giving 1080×1440 and 540×720, so smaller pages stay
            // proportionally smaller.
            float ratio = viewSize.getWidth() / (fitEachPage ? (float) originalSizes[i].getWidth() : widest);
            widths[i] = originalSizes[i].getWidth() * ratio;
            heights[i] = originalSizes[i].getHeight() * ratio;
            maxWidth = Math.max(maxWidth, widths[i]);
            maxHeight = Math.max(maxHeight, heights[i]);
            float length = vertical ? heights[i] : widths[i];
            // With auto spacing, a page shorter than the view gets the shortfall split before and
            // after it: pages 1440 and 720 long in a 1920 view get offsets 240 and 2520, and the
            // document ends at 3840.
            float gap = autoSpacing ? Math.max(0, (vertical ? viewSize.getHeight() : viewSize.getWidth()) - length) : spacing;
            offset += autoSpacing ? gap / 2 : 0;
            offsets[i] = offset;
            offset += length + (autoSpacing ? gap / 2 : gap);
        }
        // Fixed spacing follows every page, so the trailing gap is removed: offsets 0 and 1450
        // with spacing 10 give a length of 2170. An empty document stays at 0.
        docLength = autoSpacing || pagesCount == 0 ? offset : offset - spacing;
    }

    public float getPageOffset(int page, float zoom) {
        return offsets[page] * zoom;
    }

    public float getDocLength(float zoom) {
        return docLength * zoom;
    }

    /**
     * The last page whose top (or left edge) lies at or before the offset along the scroll axis.
     */
    public int getPageAtOffset(float offset, float zoom) {
        int page = 0;
        // Linear scan from the first page; for an empty document the loop never runs and 0 is
        // returned.
        while (page < pagesCount - 1 && getPageOffset(page + 1, zoom) <= offset) {
            page++;
        }
        return page;
    }

    public void renderPageBitmap(Bitmap bitmap, int page) {
        int index = documentPage(page);
        // The page is opened before rendering, and the render fills the whole bitmap, so the
        // bitmap's size sets the scale.
        pdfiumCore.openPage(pdfDocument, index);
        pdfiumCore.renderPageBitmap(pdfDocument, bitmap, index, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void dispose() {
        pdfiumCore.closeDocument(pdfDocument);
    }
}
