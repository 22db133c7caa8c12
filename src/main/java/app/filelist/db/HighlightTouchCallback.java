package app.filelist.db;

import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import c.s.e.n;

public class HighlightTouchCallback extends n.d_2 {

    public final HighlightHost host;

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.a(recyclerView, viewHolder);
        // Only ReorderAdapter.ItemViewHolder rows are reset to white. Other holder types keep
        // their current background.
        if (viewHolder instanceof ReorderAdapter.ItemViewHolder) {
            // reset the background of the released item
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
        }
    }

    public interface HighlightHost {}

    public HighlightTouchCallback(HighlightHost host) {
        this.host = host;
    }
}
