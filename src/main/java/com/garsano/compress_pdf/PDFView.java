/*
 * Ties loading, layout, gestures and drawing to one shared state: pdfFile, the offsets, the zoom
 * and the two bitmap queues. Configurator.load starts a loader that reports back through
 * loadComplete or loadError; until then pdfFile is null and most methods return early. Offsets are
 * zero or negative and give the content's top-left corner relative to the view. Gestures move the
 * offsets with moveTo and only update the page number. Rendering waits for loadPages, which runs
 * when a finger lifts, a fling ends or a jump happens, and onDraw draws only what loadPages placed
 * in the secondary queue.
 */
package com.garsano.compress_pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import app.filelist.db.ActivityWrapper;
import app.filelist.db.BitmapPool;
import app.filelist.db.DocumentLoader;
import app.filelist.db.IncorrectPasswordToast;
import app.filelist.db.PdfFile;
import app.filelist.db.ScrollAnimator;
import app.filelist.db.listener.ActivityProvider;
import app.filelist.db.listener.PdfViewListener;
import app.filelist.db.model.CachedBitmap;
import app.filelist.db.scroll.ScrollHandle;
import app.filelist.db.source.PdfDocumentOpener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a PDF's pages one after another, vertically or side by side. A Configurator loads the
 * document on a worker thread; the visible pages are rendered into the BitmapPool and drawn at the
 * current offset and zoom.
 */
public class PDFView extends RelativeLayout {

    public static final float DOUBLE_TAP_ZOOM = 2f;
    /**
     * Applied as the paint's color filter in night mode.
     */
    public static final ColorMatrixColorFilter INVERT = new ColorMatrixColorFilter(new float[]{
            -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});

    public final PdfiumCore pdfiumCore;
    /**
     * In this class its queues are read by onDraw and changed by loadPages and recycle, always
     * under bitmapPool.lock.
     */
    public final BitmapPool bitmapPool = new BitmapPool();
    public final ScrollAnimator scrollAnimator;
    public final GestureDetector gestureDetector;
    public final Paint paint = new Paint();
    public Configurator configurator;
    public PdfFile pdfFile;
    public ScrollHandle scrollHandle;
    /**
     * Offsets are in view pixels at the current zoom; at zoom 1 the pages fit the view width.
     */
    public float currentXOffset, currentYOffset, zoom = 1f;
    /**
     * cacheOrder only grows; each page placed in the pool takes the next value.
     */
    public int currentPage, cacheOrder;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        pdfiumCore = new PdfiumCore(context);
        scrollAnimator = new ScrollAnimator(this);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public class Configurator {
        public final Uri uri;
        public int defaultPage;
        public PdfViewListener viewListener;
        public boolean enableSwipe, swipeHorizontal, nightMode, enableAntialiasing, autoSpacing, enableDoubletap;
        public ScrollHandle scrollHandle;
        public String password;
        public ActivityProvider errorListener;

        public Configurator(Uri uri) {
            this.uri = uri;
        }

        public void load() {
            // Clears the previous document first, then sets configurator before the loader starts,
            // because isSwipeVertical and the other getters read it.
            recycle();
            configurator = this;
            // Each load gets a new single-thread executor; the loader receives it, along with this
            // view to report back to.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            DocumentLoader loader = new DocumentLoader(new PdfDocumentOpener(uri), password, null,
                    PDFView.this, pdfiumCore, getContext());
            executor.execute(() -> loader.load(executor));
        }
    }

    /**
     * Stops any animation, recycles every pooled bitmap under the lock, closes the document and
     * removes the scroll handle; offsets and zoom return to their start values, but currentPage is
     * kept.
     */
    public void recycle() {
        scrollAnimator.stopAnimation();
        synchronized (bitmapPool.lock) {
            for (CachedBitmap cached : bitmapPool.primaryQueue) {
                cached.bitmap.recycle();
            }
            for (CachedBitmap cached : bitmapPool.secondaryQueue) {
                cached.bitmap.recycle();
            }
            bitmapPool.primaryQueue.clear();
            bitmapPool.secondaryQueue.clear();
        }
        if (pdfFile != null) {
            pdfFile.dispose();
            pdfFile = null;
        }
        removeView(scrollHandle);
        scrollHandle = null;
        currentXOffset = currentYOffset = 0;
        zoom = 1f;
    }

    public PdfFile.FitPolicy getPageFitPolicy() {
        return PdfFile.FitPolicy.WIDTH;
    }

    /**
     * These getters dereference configurator, so they are valid only after load has been called.
     */
    public boolean isSwipeVertical() {
        return !configurator.swipeHorizontal;
    }

    public int getSpacingPx() {
        return 0;
    }

    public boolean isAutoSpacingEnabled() {
        return configurator.autoSpacing;
    }

    public boolean isFitEachPage() {
        return false;
    }

    public void loadComplete(PdfFile file) {
        // Recycling again releases anything drawn since the load began; the file may arrive null,
        // in which case jumpTo below does nothing.
        recycle();
        pdfFile = file;
        if (file != null && getWidth() > 0) {
            // the view may have been laid out since the loader measured it
            file.recalculatePageSizes(new Size(getWidth(), getHeight()));
        }
        setNightMode(configurator.nightMode);
        paint.setFlags(configurator.enableAntialiasing ? Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG : 0);
        scrollHandle = configurator.scrollHandle;
        if (scrollHandle != null) {
            scrollHandle.setupLayout(this);
        }
        // Places the view at the configured default page and renders it.
        jumpTo(configurator.defaultPage, false);
    }

    public void loadError(Throwable error) {
        Log.e("PDFView", "load failed", error);
        if (configurator.errorListener != null) {
            // The toast appears only when an error listener is configured; the error is always
            // logged.
            new IncorrectPasswordToast((ActivityWrapper) configurator.errorListener).run();
        }
    }

    public int getPageCount() {
        return pdfFile == null ? 0 : pdfFile.pagesCount;
    }

    public ScrollHandle getScrollHandle() {
        return scrollHandle;
    }

    public float getCurrentXOffset() {
        return currentXOffset;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public void setNightMode(boolean nightMode) {
        paint.setColorFilter(nightMode ? INVERT : null);
        invalidate();
    }

    public void jumpTo(int page, boolean withAnimation) {
        if (pdfFile == null) {
            return;
        }
        // Negated because a positive page offset moves the content up or left: page 1 at 1450
        // gives -1450, which moveTo then clamps.
        float offset = -pdfFile.getPageOffset(page, zoom);
        if (isSwipeVertical()) {
            moveTo(currentXOffset, offset, false);
        } else {
            moveTo(offset, currentYOffset, false);
        }
        currentPage = page;
        loadPages();
    }

    /**
     * Along the scroll axis the size is the whole document; across it, the size is the largest
     * page.
     */
    public float contentWidth() {
        return isSwipeVertical() ? pdfFile.maxWidth * zoom : pdfFile.getDocLength(zoom);
    }

    public float contentHeight() {
        return isSwipeVertical() ? pdfFile.getDocLength(zoom) : pdfFile.maxHeight * zoom;
    }

    /**
     * Content smaller than the view is centred; larger content is kept over the whole view.
     */
    public static float clampOffset(float offset, float min) {
        // Example: a 1080 view over 540 of content gives a min of 540 and an offset of 270, which
        // centres it; over 3000 of content the min is -1920, so -2500 becomes -1920 and 50 becomes
        // 0.
        return min >= 0 ? min / 2 : Math.max(min, Math.min(0, offset));
    }

    public void moveTo(float offsetX, float offsetY, boolean moveHandle) {
        if (pdfFile == null) {
            return;
        }
        // Both axes are clamped on every move, whatever the caller passes.
        currentXOffset = clampOffset(offsetX, getWidth() - contentWidth());
        currentYOffset = clampOffset(offsetY, getHeight() - contentHeight());
        if (moveHandle && scrollHandle != null) {
            scrollHandle.show();
        }
        invalidate();
    }

    /**
     * The page at the middle of the view becomes the current page.
     */
    public void loadPageByOffset() {
        if (pdfFile == null) {
            return;
        }
        // The middle of the view in document coordinates: a view 1920 high at offset -1450 gives
        // 2410.
        float middle = isSwipeVertical() ? getHeight() / 2f - currentYOffset : getWidth() / 2f - currentXOffset;
        currentPage = pdfFile.getPageAtOffset(middle, zoom);
        if (scrollHandle != null) {
            scrollHandle.setPageNum(currentPage + 1);
        }
    }

    /**
     * Renders the visible pages at the current zoom, taking those already rendered from the pool.
     */
    public void loadPages() {
        if (pdfFile == null) {
            return;
        }
        loadPageByOffset();
        // The visible range along the scroll axis, in document coordinates at the current zoom.
        float start = isSwipeVertical() ? -currentYOffset : -currentXOffset;
        float end = start + (isSwipeVertical() ? getHeight() : getWidth());
        synchronized (bitmapPool.lock) {
            // Everything drawn last time becomes a candidate for reuse; only pages found visible
            // now go back into the secondary queue.
            bitmapPool.primaryQueue.addAll(bitmapPool.secondaryQueue);
            bitmapPool.secondaryQueue.clear();
            for (int page = pdfFile.getPageAtOffset(start, zoom);
                 page < pdfFile.pagesCount && pdfFile.getPageOffset(page, zoom) < end; page++) {
                // Sizes are taken at the current zoom and are at least 1 pixel, since
                // Bitmap.createBitmap rejects zero sizes.
                CachedBitmap key = new CachedBitmap(page, Math.max(1, Math.round(pdfFile.widths[page] * zoom)),
                        Math.max(1, Math.round(pdfFile.heights[page] * zoom)), null, ++cacheOrder);
                // A match needs the same page and the same size, so a zoom change forces a fresh
                // render.
                CachedBitmap cached = BitmapPool.findInQueue(bitmapPool.primaryQueue, key);
                if (cached != null) {
                    bitmapPool.primaryQueue.remove(cached);
                    // The reused entry takes the new order number, which marks it as just used.
                    cached.cacheOrder = key.cacheOrder;
                    key = cached;
                } else {
                    key.bitmap = Bitmap.createBitmap(key.width, key.height, Bitmap.Config.ARGB_8888);
                    // Rendered synchronously on the calling thread while the lock is held.
                    pdfFile.renderPageBitmap(key.bitmap, page);
                }
                bitmapPool.secondaryQueue.offer(key);
            }
        }
        // Called once the visible set is settled.
        bitmapPool.trimPool();
        invalidate();
    }

    public void zoomCenteredTo(float newZoom, PointF pivot) {
        float dzoom = newZoom / zoom;
        zoom = newZoom;
        // Keeps the content point under the pivot fixed: offset 0, pivot 500 and a zoom from 1 to
        // 2 give -500. Pages are not re-rendered here.
        moveTo(currentXOffset * dzoom + pivot.x - pivot.x * dzoom,
                currentYOffset * dzoom + pivot.y - pivot.y * dzoom, false);
    }

    /**
     * Centres the page at the middle of the view when it fits the view whole.
     */
    public void performPageSnap() {
        if (pdfFile == null || pdfFile.pagesCount == 0) {
            return;
        }
        loadPageByOffset();
        float length = (isSwipeVertical() ? pdfFile.heights[currentPage] : pdfFile.widths[currentPage]) * zoom;
        float view = isSwipeVertical() ? getHeight() : getWidth();
        // A page longer than the view is not snapped, so the user can scroll within it.
        if (length > view) {
            return;
        }
        // Leaves equal space before and after the page: a 720 page at 2520 in a 1920 view gives
        // -1920.
        float target = -(pdfFile.getPageOffset(currentPage, zoom) - (view - length) / 2);
        if (isSwipeVertical()) {
            scrollAnimator.animateYOffset(currentYOffset, target);
        } else {
            scrollAnimator.animateXOffset(currentXOffset, target);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pdfFile != null && w > 0 && h > 0) {
            // Page sizes depend on the view width, so they are recomputed and the view jumps back
            // to the current page to keep it in place.
            pdfFile.recalculatePageSizes(new Size(w, h));
            jumpTo(currentPage, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pdfFile == null) {
            return;
        }
        synchronized (bitmapPool.lock) {
            for (CachedBitmap cached : bitmapPool.secondaryQueue) {
                // Each bitmap is stretched to the page's size at the current zoom, so pages still
                // show, scaled, until a re-render at the new zoom.
                float offset = pdfFile.getPageOffset(cached.page, zoom);
                float left = currentXOffset + (isSwipeVertical() ? 0 : offset);
                float top = currentYOffset + (isSwipeVertical() ? offset : 0);
                canvas.drawBitmap(cached.bitmap, null, new RectF(left, top,
                        left + pdfFile.widths[cached.page] * zoom, top + pdfFile.heights[cached.page] * zoom), paint);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the scroller runs, the offsets follow it and only the page number updates; once a
        // fling has just finished, the visible pages are rendered once.
        if (scrollAnimator.scroller.computeScrollOffset()) {
            moveTo(scrollAnimator.scroller.getCurrX(), scrollAnimator.scroller.getCurrY(), true);
            loadPageByOffset();
        } else if (scrollAnimator.isFlinging) {
            scrollAnimator.isFlinging = false;
            loadPages();
            ScrollAnimator.hideScrollHandle(scrollAnimator);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        // A lifted finger renders pages at once unless a fling has taken over; in that case
        // computeScroll renders them when the fling ends.
        if (event.getAction() == MotionEvent.ACTION_UP && !scrollAnimator.isFlinging) {
            loadPages();
            ScrollAnimator.hideScrollHandle(scrollAnimator);
        }
        return handled || super.onTouchEvent(event);
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            scrollAnimator.stopFling();
            // Returns false when no document is loaded, so the down event can go unhandled and the
            // view need not receive the rest of the gesture.
            return pdfFile != null;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!configurator.enableSwipe) {
                return false;
            }
            moveTo(currentXOffset - distanceX, currentYOffset - distanceY, true);
            loadPageByOffset();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!configurator.enableSwipe) {
                return false;
            }
            // The fling limits match clampOffset's range: from view minus content up to 0 on each
            // axis, or just 0 when the content fits.
            scrollAnimator.startFling((int) currentXOffset, (int) currentYOffset, (int) velocityX, (int) velocityY,
                    Math.round(Math.min(0, getWidth() - contentWidth())), 0,
                    Math.round(Math.min(0, getHeight() - contentHeight())), 0);
            invalidate();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!configurator.enableDoubletap) {
                return false;
            }
            // Toggles the zoom: below DOUBLE_TAP_ZOOM it zooms to that value around the tap,
            // otherwise it returns to 1.
            scrollAnimator.animateZoom(e.getX(), e.getY(), zoom, zoom < DOUBLE_TAP_ZOOM ? DOUBLE_TAP_ZOOM : 1f);
            return true;
        }
    }
}
