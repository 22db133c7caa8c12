/*
 * Pool entry whose identity is its page plus its rendered size; bitmap and cacheOrder change in
 * place and are left out of equals and hashCode.
 */
package app.filelist.db.model;

import android.graphics.Bitmap;

import java.util.Objects;

/**
 * A rendered page kept in the BitmapPool. Two entries are equal when they hold the same page at
 * the same size, so a lookup key needs no bitmap.
 */
public class CachedBitmap {
    public final int page;
    public final int width;
    public final int height;
    public Bitmap bitmap;
    public int cacheOrder;

    public CachedBitmap(int page, int width, int height, Bitmap bitmap, int cacheOrder) {
        this.page = page;
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
        this.cacheOrder = cacheOrder;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CachedBitmap)) {
            return false;
        }
        CachedBitmap other = (CachedBitmap) o;
        // The same page rendered at another zoom has other dimensions, so it does not match and
        // has to be rendered anew.
        return page == other.page && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return Objects.hash(page, width, height);
    }
}
