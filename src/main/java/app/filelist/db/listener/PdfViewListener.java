package app.filelist.db.listener;

/**
 * Marks the viewer that a PDFView load is configured for.
 */
public interface PdfViewListener {
}
