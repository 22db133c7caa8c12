/*
 * An ItemTouchHelper callback that allows only vertical dragging, with swiping off, and passes
 * each move to the host's movePage as from and to adapter positions. A dragged row turns light
 * gray when the drag starts and goes back to white on release. Only rows that are
 * ReorderAdapter.ItemViewHolder are reset to white.
 */
package app.filelist.db;

import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

public class HighlightTouchCallback extends ItemTouchHelper.Callback {

    public final HighlightHost host;

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ReorderAdapter.ItemViewHolder) {
            // reset the background of the released item
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, so ItemTouchHelper never swipes and onSwiped has no work to do.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move took effect, so movePage has to reorder
        // the data and notify the adapter itself.
        host.movePage(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // highlight the row being dragged
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    /**
     * Implemented by the owner of the reordered list; both arguments are adapter positions.
     */
    public interface HighlightHost {
        void movePage(int from, int to);
    }

    public HighlightTouchCallback(HighlightHost host) {
        this.host = host;
    }
}
