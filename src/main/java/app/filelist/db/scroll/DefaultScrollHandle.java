package app.filelist.db.scroll;

/**
 * What the scroll animations need of a scroll handle: to hide it once they end.
 */
public interface DefaultScrollHandle {
    void hideDelayed();
}
