/*
 * Reads the PDF named by the launching intent's data Uri once, builds a list of its 1-based page
 * numbers and shows that list in a RecyclerView, where row drags and adapter actions reorder it or
 * shrink it. On save it reopens the same Uri, keeps only the listed pages in list order, writes
 * them to a new app file, records that file and closes. The list handed to PageAdapter is the same
 * list that movePage edits and savePages reads, so its order is the output order.
 */
package com.garsano.compress_pdf;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import app.filelist.db.HighlightTouchCallback;
import app.filelist.db.PageAdapter;
import app.filelist.db.ToastMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists a PDF's pages to reorder or delete, and saves the result as a new file in My files.
 */
public class PageOrganizerActivity extends AppCompatActivity implements HighlightTouchCallback.HighlightHost {
    public Uri fileUri;
    /**
     * Each entry is a source page number and its position is its place in the output. A removed
     * entry is a dropped page. Example: [1, 2, 3], after deleting the second row and moving the
     * last row to the front, is [3, 1].
     */
    public final List<Integer> pages = new ArrayList<>();
    public PageAdapter pageAdapter;
    public ItemTouchHelper touchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_organizer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fileUri = getIntent().getData();
        // Any failure to open or parse the file shows the toast and finishes the activity. The
        // return skips the list and touch setup entirely.
        try (InputStream input = getContentResolver().openInputStream(fileUri)) {
            PdfReader reader = new PdfReader(input);
            // PdfReader numbers pages from 1, so the loop bound is inclusive: a three-page file
            // gives [1, 2, 3].
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                pages.add(page);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            new ToastMessage(this, getString(R.string.openerr)).show();
            finish();
            return;
        }
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        pageAdapter = new PageAdapter(this, this, pages);
        recyclerView.setAdapter(pageAdapter);
        touchHelper = new ItemTouchHelper(new HighlightTouchCallback(this));
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public void startDrag(PageAdapter.PageViewHolder holder) {
        touchHelper.startDrag(holder);
    }

    @Override
    public void movePage(int from, int to) {
        // Removes the entry, then inserts it at the target index. Moving 0 to 2 in [1, 2, 3] first
        // leaves [2, 3] and then gives [2, 3, 1]. notifyItemMoved keeps the rows in step with the
        // list.
        pages.add(to, pages.remove(from));
        pageAdapter.notifyItemMoved(from, to);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.organizer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            savePages();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the remaining pages, in their new order, to a new file in the app folder.
     */
    public void savePages() {
        String name = DocumentFile.fromSingleUri(this, fileUri).getName();
        File dest = MainActivity.newAppFile(this, name, "_arranged");
        try (InputStream input = getContentResolver().openInputStream(fileUri);
             FileOutputStream output = new FileOutputStream(dest)) {
            PdfReader reader = new PdfReader(input);
            // Keeps only the listed pages, in list order. The tests show [3, 1] saving the
            // 400-wide page first and the 200-wide page second.
            reader.selectPages(pages);
            // Closing the stamper is what writes the reduced document to the output stream.
            new PdfStamper(reader, output).close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed save removes the partly written file and records nothing.
            dest.delete();
            new ToastMessage(this, getString(R.string.actionfail)).show();
            return;
        }
        MainActivity.recordFile(this, dest);
        new ToastMessage(this, getString(R.string.saved, dest.getName())).show();
        finish();
    }
}
