/*
 * Runs PageOrganizerActivity on a generated three-page PDF and checks the row list, a drag through
 * HighlightTouchCallback, deletion through a row's popup menu and the saved file. The helpers
 * search every window's view tree for the popup's list and click its only entry.
 */
package com.garsano.compress_pdf;

import static com.garsano.compress_pdf.TestSupport.pdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;

import app.filelist.db.FileDbHelper;
import app.filelist.db.FileInfo;
import app.filelist.db.HighlightTouchCallback;
import app.filelist.db.PageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PageOrganizerTest {
    PageOrganizerActivity activity;
    RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // pages of three widths tell them apart when the saved file is read back
        Uri uri = pdf(app, "pages.pdf", null, 200, 300, 300, 300, 400, 300);
        // setup() runs the whole lifecycle, and idling lets the RecyclerView lay out its rows so
        // that row() finds holders.
        activity = Robolectric.buildActivity(PageOrganizerActivity.class, new Intent(app, PageOrganizerActivity.class).setData(uri)).setup().get();
        recycler = activity.findViewById(R.id.recycler);
        shadowOf(Looper.getMainLooper()).idle();
    }

    PageAdapter.PageViewHolder row(int position) {
        return (PageAdapter.PageViewHolder) recycler.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void showsOneRowPerPage() {
        assertEquals(3, recycler.getAdapter().getItemCount());
        // Labels are 1-based, while adapter positions start at 0.
        assertEquals("Page 1", row(0).pageNum.getText().toString());
        assertEquals("Page 3", row(2).pageNum.getText().toString());
    }

    @Test
    public void dragMovesThePage() {
        // Dragging row 0 onto row 2 moves page 1 to the end.
        new HighlightTouchCallback(activity).onMove(recycler, row(0), row(2));
        assertEquals(Arrays.asList(2, 3, 1), activity.pages);
    }

    void deleteThroughMenu(int position) {
        row(position).menuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView list = findList(root);
            // A list with exactly one entry is taken to be the row menu; lists in other windows
            // are left untouched.
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1) {
                list.performItemClick(list.getChildAt(0), 0, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView under the given view, or null if there is
     * none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void menuDeletesThePage() {
        deleteThroughMenu(1);
        // Deleting position 1 drops page 2.
        assertEquals(Arrays.asList(1, 3), activity.pages);
        assertEquals(2, recycler.getAdapter().getItemCount());
    }

    @Test
    public void saveWritesRemainingPagesInNewOrder() throws Exception {
        deleteThroughMenu(1);
        // After the deletion the list is [1, 3]. Moving index 1 to 0 gives [3, 1], so the saved
        // file holds the 400-wide page and then the 200-wide one.
        activity.movePage(1, 0);
        shadowOf(activity).clickMenuItem(R.id.save);
        FileInfo saved = new FileDbHelper(activity).getFiles().get(0);
        // The saved name is the source name with _arranged before the extension.
        assertEquals("pages_arranged.pdf", saved.name);
        PdfReader reader = new PdfReader(new File(activity.getExternalFilesDir(null), saved.name).getPath());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals(400, reader.getPageSize(1).getWidth(), 0.1f);
        assertEquals(200, reader.getPageSize(2).getWidth(), 0.1f);
        // A successful save finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
