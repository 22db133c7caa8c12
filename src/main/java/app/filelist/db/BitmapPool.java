package app.filelist.db;

import app.filelist.db.model.CachedBitmap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * A pool of cached Bitmaps
 */
public class BitmapPool {
    /**
     * Maximum number of Bitmaps kept in both queues together.
     */
    private static final int POOL_MAX_SIZE = 120;

    /**
     * Secondary Queue
     */
    public final PriorityQueue<CachedBitmap> secondaryQueue;

    /**
     * Primary Queue
     */
    public final PriorityQueue<CachedBitmap> primaryQueue ;

    /**
     * List that keeps all the elements in the pool
     */
    public final List<CachedBitmap> allBitmaps ;

    /**
     * Lock object for thread safe access to bitmaps
     */
    public final Object lock = new Object();

    /**
     * Construct a limited pool of Bitmaps
     */
    public BitmapPool() {
        EntryComparator comparator = new EntryComparator();

        // One comparator is shared, so both queues poll the lowest cacheOrder first.
        secondaryQueue = new PriorityQueue<>(POOL_MAX_SIZE, comparator);

        primaryQueue = new PriorityQueue<>(POOL_MAX_SIZE, comparator);

        allBitmaps = new ArrayList<>();

    }

    /**
     * Brute-Force search of a cached bitmap in a queue
     */
    public static CachedBitmap findInQueue(final PriorityQueue<CachedBitmap> queue, final CachedBitmap search) {
        // Linear scan with equals, because PriorityQueue iteration is unsorted. Returns null for
        // an empty queue or no match.
        Iterator<CachedBitmap> iterator = queue.iterator();

        CachedBitmap bitmap;

        do {
            if (!iterator.hasNext()) {
                return null;
            }

            bitmap = iterator.next();

        } while (!bitmap.equals(search));

        return bitmap;
    }

    /**
     * Trims the pool by recycling Bitmaps exceeding the limit.
     * Bitmaps of the primary queue are recycled first.
     */
    public final void trimPool() {
        synchronized (this.lock) {
            // The limit check is >=, so trimming stops at 119 entries, one below POOL_MAX_SIZE.
            // The primary queue is drained fully before any secondary entry goes. Polled bitmaps
            // are recycled and must not be drawn afterwards.
            while(this.secondaryQueue.size() + this.primaryQueue.size() >= POOL_MAX_SIZE && !this.primaryQueue.isEmpty()) {
                this.primaryQueue.poll().bitmap.recycle();
            }

            while(this.secondaryQueue.size() + this.primaryQueue.size() >= POOL_MAX_SIZE && !this.secondaryQueue.isEmpty()) {
                this.secondaryQueue.poll().bitmap.recycle();
            }
        }

    }

    /**
     * Comparator that compares cached bitmaps by
     * their cache order
     */
    public static class EntryComparator implements Comparator<CachedBitmap> {

        public int compare(CachedBitmap cb1, CachedBitmap cb2) {
            int t1 = cb1.cacheOrder;

            int t2 = cb2.cacheOrder;

            // Explicit comparison rather than t1 - t2, which overflows, e.g. Integer.MIN_VALUE -
            // 1.
            return t1 == t2 ? 0 : (t1 > t2 ? 1 : -1);
        }
    }
}
