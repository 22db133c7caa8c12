/*
 * Opens a popup menu anchored at the clicked view. Choosing the delete item removes the page at
 * the stored position from the activity's page list, then refreshes the whole adapter. The
 * adapter's context must be a PageOrganizerActivity for the cast to succeed.
 */
package app.filelist.db;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.garsano.compress_pdf.PageOrganizerActivity;
import com.garsano.compress_pdf.R;

public class PageMenuClickListener implements View.OnClickListener{

    public final PageAdapter owner;
    public final int position;

    public PageMenuClickListener(PageAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PopupMenu po = new PopupMenu(owner.context, v);
        po.getMenuInflater().inflate(R.menu.poporgan, po.getMenu());
        PopupMenu.OnMenuItemClickListener listener = item ->
        {
            if (item.getItemId() == R.id.delete) {
                final PageOrganizerActivity activity = (PageOrganizerActivity) owner.context;
                // position was captured when this listener was created, not read when the menu
                // item is chosen.
                activity.pages.remove(position);
                // notifies the adapter's observers that the data changed
                activity.pageAdapter.notifyDataSetChanged();

            }
            // Returning false reports the menu click as not consumed.
            return false;
        };

        po.setOnMenuItemClickListener(listener);
        po.show();

    }
}
