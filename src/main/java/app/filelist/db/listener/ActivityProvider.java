package app.filelist.db.listener;

/**
 * A PDFView load's error listener: it gives the failed load an activity to report on.
 */
public interface ActivityProvider {
}
