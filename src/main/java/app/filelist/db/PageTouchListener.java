/*
 * Starts a drag of the bound page holder as soon as a finger touches down on the view, before any
 * click is recognised.
 */
package app.filelist.db;

import android.view.MotionEvent;
import android.view.View;

import com.garsano.compress_pdf.PageOrganizerActivity;

public class PageTouchListener implements View.OnTouchListener {

    public final PageAdapter owner;
    public final PageAdapter.PageViewHolder page;

    public PageTouchListener(PageAdapter owner, PageAdapter.PageViewHolder page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((PageOrganizerActivity) owner.dragListener).startDrag(page);
        }
        // Returning false leaves the event unconsumed, so the view's own handling, such as click
        // listeners, still runs.
        return false;
    }
}
