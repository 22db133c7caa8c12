/*
 * Tests MainActivity's file list under Robolectric. Each test seeds FileDbHelper with rows that
 * point at generated PDFs and starts the activity. It then drives toolbar items, row clicks or
 * FileListAdapter methods and checks adapter contents, started intents, toasts and database rows.
 * Most tests show the My files list; some switch to the recent or app-folder list.
 */
package com.garsano.compress_pdf;

import static com.garsano.compress_pdf.TestSupport.latestToast;
import static com.garsano.compress_pdf.TestSupport.pdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import app.filelist.db.FileDbHelper;
import app.filelist.db.FileInfo;
import app.filelist.db.FileListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    Application app;
    FileDbHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new FileDbHelper(app);
        // Both fields are static, so they are reset to keep an earlier test's list mode and launch
        // count from carrying over.
        MainActivity.listMode = 0;
        MainActivity.launchCount = 0;
    }

    /**
     * A recent row goes through insertFileCe, whose rows the recent list (list mode 1) shows; any
     * other row goes through insertFile, whose rows My files shows. Each row points at a freshly
     * generated one-page PDF and carries a fixed "1 Kb" size label.
     */
    FileInfo add(String name, boolean recent) throws Exception {
        FileInfo info = new FileInfo(Calendar.getInstance(), name, pdf(app, name, null, 200, 300).toString(), "1 Kb");
        if (recent) {
            db.insertFileCe(info);
        } else {
            db.insertFile(info);
        }
        return info;
    }

    MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs queued main-thread work, so the list is loaded and laid out before rows are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    FileListAdapter adapter(MainActivity activity) {
        return (FileListAdapter) activity.recyclerView.getAdapter();
    }

    RecyclerView.ViewHolder row(MainActivity activity, int position) {
        // Returns null for a position that has not been laid out.
        return activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void startShowsMyFilesNewestFirst() throws Exception {
        add("older.pdf", false);
        add("newer.pdf", false);
        MainActivity activity = start();
        assertNotNull(activity.getSupportActionBar());
        assertEquals(2, adapter(activity).getItemCount());
        // The later insert is row 0, and the name is shown without its .pdf extension.
        assertEquals("newer", ((TextView) row(activity, 0).itemView.findViewById(R.id.txt_filename)).getText());
        // an upgrade drops every table before it creates them again
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertTrue(db.getFiles().isEmpty());
    }

    @Test
    public void toolbarSwitchesBetweenTheThreeLists() throws Exception {
        add("mine.pdf", false);
        add("seen.pdf", true);
        MainActivity activity = start();
        // Each toolbar item swaps the list. recent sets list mode 1. appfolder lists the PDFs the
        // helper wrote into the app folder, as content Uris under the app's own authority. myfiles
        // goes back to the rows inserted with insertFile.
        shadowOf(activity).clickMenuItem(R.id.recent);
        assertEquals(1, MainActivity.listMode);
        assertEquals("seen.pdf", adapter(activity).files.get(0).name);
        shadowOf(activity).clickMenuItem(R.id.appfolder);
        assertEquals(2, adapter(activity).files.size());
        assertTrue(adapter(activity).files.get(0).uriString.startsWith("content://com.garsano.compress_pdf/"));
        shadowOf(activity).clickMenuItem(R.id.myfiles);
        assertEquals("mine.pdf", adapter(activity).files.get(0).name);
    }

    @Test
    public void toolbarSwitchesListAndGrid() throws Exception {
        add("a.pdf", false);
        MainActivity activity = start();
        // The layout item toggles between a two-span grid and a list. Idling lets the rows rebind
        // with the new view type.
        shadowOf(activity).clickMenuItem(R.id.layout);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.layoutManager.getSpanCount());
        assertEquals(FileListAdapter.LayoutType.GRD.typeCode, row(activity, 0).getItemViewType());
        shadowOf(activity).clickMenuItem(R.id.layout);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FileListAdapter.LayoutType.LST.typeCode, row(activity, 0).getItemViewType());
    }

    @Test
    public void pickedPdfOpensInViewer() throws Exception {
        Uri uri = pdf(app, "picked.pdf", null, 200, 300);
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.openpdf);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        assertEquals("application/pdf", request.getType());
        // The picked Uri comes back through receiveResult, and the activity opens the viewer with
        // the viewpdf action and the Uri in the uri extra. A tapped row instead uses a different
        // action and the fpath extra.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("viewpdf", viewer.getAction());
        assertEquals(uri.toString(), viewer.getStringExtra("uri"));
    }

    @Test
    public void tappedRowOpensInViewer() throws Exception {
        FileInfo info = add("tapped.pdf", false);
        MainActivity activity = start();
        row(activity, 0).itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garsano.pdfview_viewlistaction", viewer.getAction());
        assertEquals(info.uriString, viewer.getStringExtra("fpath"));
    }

    @Test
    public void renameFollowsNewNameAndIgnoresBlank() throws Exception {
        FileInfo info = add("before.pdf", false);
        MainActivity activity = start();
        FileListAdapter adapter = adapter(activity);
        DocumentFile file = DocumentFile.fromSingleUri(activity, Uri.parse(info.uriString));
        EditText name = new EditText(activity);
        name.setText("  ");
        // A whitespace-only name leaves the row unchanged. A plain name gets .pdf added and is
        // written both to the adapter and to the database.
        adapter.renameFile(name, file, info, 0, "before.pdf", null, 0);
        assertEquals("before.pdf", adapter.files.get(0).name);
        name.setText("after");
        adapter.renameFile(name, file, info, 0, "before.pdf", null, 0);
        assertEquals("after.pdf", adapter.files.get(0).name);
        assertEquals("after.pdf", db.getFiles().get(0).name);
    }

    @Test
    public void deleteRemovesRowFromCurrentListOnly() throws Exception {
        // The same name sits in both tables. Deleting it while the recent list is showing removes
        // only the recent row, leaving one row in each table.
        add("kept.pdf", true);
        add("gone.pdf", true);
        add("gone.pdf", false);
        MainActivity.listMode = 1;
        MainActivity activity = start();
        FileListAdapter adapter = adapter(activity);
        // Row 0 is the later gone.pdf insert, which is why kept.pdf is the row that remains.
        adapter.handleMenuItem(adapter.files.get(0), 0, "gone.pdf", new RoboMenuItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getItemCount());
        assertEquals("kept.pdf", db.getFilesCe().get(0).name);
        assertEquals(1, db.getFilesCe().size());
        assertEquals(1, db.getFiles().size());
    }

    @Test
    public void printRefusesEncryptedPdf() throws Exception {
        // The PDF is generated with a user password.
        Uri locked = pdf(app, "locked.pdf", "secret", 200, 300);
        MainActivity activity = start();
        FileListAdapter adapter = adapter(activity);
        FileInfo info = new FileInfo(Calendar.getInstance(), "locked.pdf", locked.toString(), "1 Kb");
        adapter.handleMenuItem(info, 0, info.name, new RoboMenuItem(R.id.print));
        assertEquals("A password-protected PDF can't be printed", latestToast());
        FileInfo plain = add("plain.pdf", false);
        adapter.handleMenuItem(plain, 0, plain.name, new RoboMenuItem(R.id.print));
        // No second toast appears: the plain file gets past the password check, and the adapter
        // holds it as documentFile for printing.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(plain.uriString, adapter.documentFile.getUri().toString());
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        FileInfo info = add("shared.pdf", false);
        MainActivity activity = start();
        adapter(activity).handleMenuItem(info, 0, info.name, new RoboMenuItem(R.id.share));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(info.uriString), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void zeroSizeIsReadFromTheFile() throws Exception {
        Uri uri = pdf(app, "sized.pdf", null, 200, 300);
        // A "0 Kb" label makes the activity measure the file instead.
        db.insertFile(new FileInfo(Calendar.getInstance(), "sized.pdf", uri.toString(), "0 Kb"));
        MainActivity activity = start();
        // The expected label is the byte length over 1024, rounded to two places. For example,
        // 1536 bytes gives 1.5, so the text ends "1.5 Kb".
        float kb = Math.round(DocumentFile.fromSingleUri(app, uri).length() / 1024f * 100) / 100f;
        assertTrue(((TextView) row(activity, 0).itemView.findViewById(R.id.txt_moddate)).getText().toString().endsWith(kb + " Kb"));
    }
}
