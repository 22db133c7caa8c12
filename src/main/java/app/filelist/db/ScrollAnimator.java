/*
 * Animates a PDFView's scroll offsets and zoom, and starts flings on an OverScroller. Every start
 * method first calls stopAnimation, which cancels the current animator and force-finishes any
 * fling, so at most one motion runs at a time. Offset and zoom animations last 400 ms on a
 * decelerating curve and push each frame's value into the view. When an animation ends or is
 * cancelled, its listener loads pages and calls hideDelayed on the scroll handle. startFling only
 * sets up the scroller; nothing here reads its positions.
 */
package app.filelist.db;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.garsano.compress_pdf.PDFView;

public class ScrollAnimator {
    public final PDFView pdfView;

    public final OverScroller scroller;

    /**
     * The running animation, kept so stopAnimation can cancel it; null when none is running.
     */
    public ValueAnimator animator;

    public boolean isFlinging = false;

    /**
     * Cleared by the offset listeners when their animation ends or is cancelled; the zoom listener
     * leaves it unchanged.
     */
    public boolean isAnimating = false;

    public ScrollAnimator(PDFView view) {
        this.pdfView = view;
        scroller = new OverScroller(view.getContext());
    }

    /**
     * OverScroller keeps the fling inside the given bounds: for example, startY 0 with velocityY
     * -4000 and minY -1500 never ends below -1500.
     */
    public void startFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        stopAnimation(); // Stop any existing animations
        isFlinging = true;
        scroller.fling(startX, startY,
                velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void animateXOffset(float fromValue, float toValue) {
        stopAnimation(); // Stop any existing animations
        // DecelerateInterpolator maps time t to 1-(1-t)², so animating from 0 to -800 reaches -400
        // after about 117 ms of the 400.
        animator = ValueAnimator.ofFloat(fromValue, toValue);
        // One listener object receives both the per-frame values and the end and cancel events.
        XOffsetListener listener = new XOffsetListener();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(listener);
        animator.addListener(listener);
        animator.setDuration(400);
        animator.start();
    }

    public void animateYOffset(float fromValue, float toValue) {
        stopAnimation(); // Stop any existing animations
        animator = ValueAnimator.ofFloat(fromValue, toValue);
        YOffsetListener listener = new YOffsetListener();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(listener);
        animator.addListener(listener);
        animator.setDuration(400);
        animator.start();
    }

    public void animateZoom(float x, float y, float fromZoom, float toZoom) {
        stopAnimation(); // Stop any existing animations
        animator = ValueAnimator.ofFloat(fromZoom, toZoom);
        animator.setInterpolator(new DecelerateInterpolator());
        // The pivot is fixed when the listener is created, so every frame zooms around the same
        // point.
        ZoomListener listener = new ZoomListener(x, y);
        animator.addUpdateListener(listener);
        animator.addListener(listener);
        animator.setDuration(400);
        animator.start();
    }

    /**
     * ValueAnimator.cancel calls onAnimationCancel and then onAnimationEnd on a started animation.
     * So the listeners load pages before animator is cleared, and a cancelled zoom also snaps to a
     * page.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        stopFling();
    }

    public void stopFling() {
        isFlinging = false;
        // Passing true jumps the scroller to its final position, so it reports no further
        // movement.
        scroller.forceFinished(true);
    }

    public static void hideScrollHandle(ScrollAnimator instance) {
        // The scroll handle is optional; when there is none, nothing is hidden.
        if (instance.pdfView.getScrollHandle() != null) {
            instance.pdfView.getScrollHandle().hideDelayed();
        }
    }

    public class XOffsetListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float offsetX = (float) animation.getAnimatedValue();
            // Only the X offset animates; Y is read back from the view on every frame.
            pdfView.moveTo(offsetX, pdfView.getCurrentYOffset(), true);
            pdfView.loadPageByOffset();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            pdfView.loadPages();
            isAnimating = false;
            hideScrollHandle(ScrollAnimator.this);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            pdfView.loadPages();
            isAnimating = false;
            hideScrollHandle(ScrollAnimator.this);
        }
    }

    public class YOffsetListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float offsetY = (float) animation.getAnimatedValue();
            // Only the Y offset animates; X is read back from the view on every frame.
            pdfView.moveTo(pdfView.getCurrentXOffset(), offsetY, true);
            pdfView.loadPageByOffset();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            pdfView.loadPages();
            isAnimating = false;
            hideScrollHandle(ScrollAnimator.this);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            pdfView.loadPages();
            isAnimating = false;
            hideScrollHandle(ScrollAnimator.this);
        }
    }

    /**
     * Implements the whole AnimatorListener interface, so start and repeat need empty bodies.
     */
    public class ZoomListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
        public final float x;
        public final float y;

        public ZoomListener(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float zoom = (float) animation.getAnimatedValue();
            pdfView.zoomCenteredTo(zoom, new PointF(x, y));
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // No specific action needed on animation start
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            pdfView.loadPages();
            // Snapping runs only from onAnimationEnd, which also fires after a cancel.
            pdfView.performPageSnap();
            hideScrollHandle(ScrollAnimator.this);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            pdfView.loadPages();
            hideScrollHandle(ScrollAnimator.this);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // No specific action needed on animation repeat
        }
    }
}
