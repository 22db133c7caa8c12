/*
 * A text label placed on the PDFView; show cancels any pending hide and hideDelayed schedules one,
 * so repeated scrolling keeps it visible.
 */
package app.filelist.db.scroll;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsano.compress_pdf.PDFView;

/**
 * Shows the current page number on the PDFView's edge while it scrolls, and hides a second later.
 */
public class ScrollHandle extends TextView {

    public final Runnable hider = () -> setVisibility(INVISIBLE);

    public ScrollHandle(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setPadding(16, 8, 16, 8);
        setVisibility(INVISIBLE);
    }

    public void setupLayout(PDFView pdfView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Vertical scrolling puts it on the right edge, centred vertically; horizontal scrolling
        // puts it on the bottom edge, centred horizontally. It reads the view's configuration, so
        // a load must be configured first.
        params.addRule(pdfView.isSwipeVertical() ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(pdfView.isSwipeVertical() ? RelativeLayout.CENTER_VERTICAL : RelativeLayout.CENTER_HORIZONTAL);
        pdfView.addView(this, params);
    }

    public void setPageNum(int pageNum) {
        setText(String.valueOf(pageNum));
    }

    public void show() {
        removeCallbacks(hider);
        setVisibility(VISIBLE);
    }

    public void hideDelayed() {
        // After 1000 ms; a show call before then removes this callback.
        postDelayed(hider, 1000);
    }
}
