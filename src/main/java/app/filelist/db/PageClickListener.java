/*
 * On click, starts dragging the bound page holder through the adapter's drag listener. That
 * listener must be a PageOrganizerActivity, or the cast throws ClassCastException.
 */
package app.filelist.db;

import android.view.View;

import com.garsano.compress_pdf.PageOrganizerActivity;

public class PageClickListener implements View.OnClickListener{

    public final PageAdapter owner;
    public final PageAdapter.PageViewHolder page;

    public PageClickListener(PageAdapter owner, PageAdapter.PageViewHolder page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        ((PageOrganizerActivity) owner.dragListener).startDrag(page);

    }
}
