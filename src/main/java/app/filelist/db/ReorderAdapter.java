/*
 * Base for adapters whose holders all extend ItemViewHolder, a plain ViewHolder that only passes
 * its row view up, so drag code can treat every row alike.
 */
package app.filelist.db;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows can be dragged into another order; HighlightTouchCallback resets these
 * rows when a drag ends.
 */
public abstract class ReorderAdapter<VH extends ReorderAdapter.ItemViewHolder> extends RecyclerView.Adapter<VH> {

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
