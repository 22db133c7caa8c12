/*
 * Binds a list of page numbers to rows of the page_item layout. The list is kept as passed, not
 * copied, so whatever order the caller or the drag listeners leave in it is what a rebind shows.
 * Each bind makes fresh listeners: the drag handle's touch and click listeners both receive this
 * adapter and the holder, and the menu button's listener receives the row's position at bind time.
 */
package app.filelist.db;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsano.compress_pdf.R;

import java.util.List;

/**
 * The page organizer's rows: each shows its page number, a drag handle and a menu button.
 */
public class PageAdapter extends ReorderAdapter<PageAdapter.PageViewHolder> {

    public final Context context;
    public final HighlightTouchCallback.HighlightHost dragListener;
    public final List<Integer> pages;

    public PageAdapter(Context context, HighlightTouchCallback.HighlightHost dragListener, List<Integer> pages) {
        this.context = context;
        this.dragListener = dragListener;
        this.pages = pages;
    }

    public class PageViewHolder extends ReorderAdapter.ItemViewHolder {
        public final TextView pageNum;
        public final ImageView dragHandle;
        public final ImageButton menuButton;

        public PageViewHolder(View view) {
            super(view);
            pageNum = view.findViewById(R.id.pagenum);
            dragHandle = view.findViewById(R.id.draghandle);
            menuButton = view.findViewById(R.id.pagemenu);
        }
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, because RecyclerView attaches the row
        // itself.
        return new PageViewHolder(LayoutInflater.from(context).inflate(R.layout.page_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        // The stored integer goes into the pagenum string as is, with no offset added.
        holder.pageNum.setText(context.getString(R.string.pagenum, pages.get(position)));
        holder.dragHandle.setOnTouchListener(new PageTouchListener(this, holder));
        holder.dragHandle.setOnClickListener(new PageClickListener(this, holder));
        holder.menuButton.setOnClickListener(new PageMenuClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
