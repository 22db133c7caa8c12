/*
 * Tests MainActivity's file-producing actions under Robolectric. Most tests call handlePdfAction
 * directly with a PageOperation code, then look for the output in the app's external files folder
 * and in FileDbHelper. The image-to-PDF tests go through the menu, the picker result, the
 * orientation dialog and the save target. The last two tests check that viewer preferences and the
 * rate dialog reach PdfViewActivity and MainActivity.
 */
package com.garsano.compress_pdf;

import static com.garsano.compress_pdf.TestSupport.latestToast;
import static com.garsano.compress_pdf.TestSupport.pdf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;

import app.filelist.db.FileDbHelper;
import app.filelist.db.PageOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainActionsTest {
    Application app;
    MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainActivity.listMode = 0;
        MainActivity.launchCount = 0;
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * This is the folder the pdf helper writes its sources to and where outputs land, so source
     * and result files can be compared directly.
     */
    File appFile(String name) {
        return new File(app.getExternalFilesDir(null), name);
    }

    @Test
    public void compressWritesSmallerCopyIntoMyFiles() throws Exception {
        // Three pages, each given as a width and height pair.
        Uri uri = pdf(app, "big.pdf", null, 200, 300, 200, 300, 200, 300);
        activity.handlePdfAction(uri, PageOperation.COMPRESS.code, "big.pdf");
        File compressed = appFile("big_compressed.pdf");
        assertTrue(compressed.length() < appFile("big.pdf").length());
        assertEquals(3, new PdfReader(compressed.getPath()).getNumberOfPages());
        assertEquals("big_compressed.pdf", new FileDbHelper(app).getFiles().get(0).name);
        // Compressing again does not overwrite the first output: the second output gets a (1)
        // before the extension.
        activity.handlePdfAction(uri, PageOperation.COMPRESS.code, "big.pdf");
        assertTrue(appFile("big_compressed(1).pdf").exists());
    }

    @Test
    public void compressRefusesPasswordProtectedPdf() throws Exception {
        Uri uri = pdf(app, "locked.pdf", "secret", 200, 300);
        // A password-protected source fails with a toast and leaves neither an output file nor a
        // database row.
        activity.handlePdfAction(uri, PageOperation.COMPRESS.code, "locked.pdf");
        assertEquals("Could not process the file", latestToast());
        assertFalse(appFile("locked_compressed.pdf").exists());
        assertTrue(new FileDbHelper(app).getFiles().isEmpty());
    }

    @Test
    public void duplicateWritesIdenticalCopyIntoMyFiles() throws Exception {
        Uri uri = pdf(app, "orig.pdf", null, 200, 300);
        activity.handlePdfAction(uri, PageOperation.COPY.code, "orig.pdf");
        // The copy is byte-for-byte identical and is named with a _copy suffix.
        assertArrayEquals(Files.readAllBytes(appFile("orig.pdf").toPath()), Files.readAllBytes(appFile("orig_copy.pdf").toPath()));
        assertEquals("orig_copy.pdf", new FileDbHelper(app).getFiles().get(0).name);
    }

    @Test
    public void arrangePagesOpensOrganizer() throws Exception {
        Uri uri = pdf(app, "arr.pdf", null, 200, 300);
        // Arranging only opens the organizer with the Uri as intent data, and it works even with
        // an empty name.
        activity.handlePdfAction(uri, PageOperation.ARRPAGES.code, "");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageOrganizerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uri, intent.getData());
    }

    Uri image(String name, int width, int height) throws Exception {
        File file = appFile(name);
        // Writes a black RGB image of the given size as a PNG; only its proportions matter to the
        // tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    /**
     * Requests images through the imgtopdf item, answers with a wide image and then a tall one in
     * ClipData, ticks the orientation button and confirms the dialog. checkActivities is set to
     * the opposite of documentPicker. When it is true, intents with no matching activity fail to
     * start, which is what sends the landscape test to the app-folder fallback instead of the
     * document picker.
     */
    void pickImagesAndChoose(int orientationId, boolean documentPicker) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.imgtopdf);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", request.getType());
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", image("wide.png", 400, 100)));
        picked.getClipData().addItem(new ClipData.Item(image("tall.png", 100, 400)));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, picked);
        activity.compressionGroup.check(orientationId);
        shadowOf(app).checkActivities(!documentPicker);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void imagesToPdfThroughDocumentPicker() throws Exception {
        pdf(app, "unused.pdf", null, 200, 300);
        pickImagesAndChoose(R.id.portrait, true);
        // While the save location is being chosen, the activity keeps CREATE_PDF as its pending
        // request.
        assertEquals(MainActivity.CREATE_PDF, activity.requestCode);
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File out = appFile("chosen.pdf");
        // Returning a file Uri as the created document makes the activity write the PDF there.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        PdfReader reader = new PdfReader(out.getPath());
        assertEquals(2, reader.getNumberOfPages());
        Rectangle page = reader.getPageSizeWithRotation(1);
        // The first page is portrait even though the first image is wide.
        assertTrue(page.getHeight() > page.getWidth());
    }

    @Test
    public void imagesToPdfLandscapeFallsBackToAppFolder() throws Exception {
        pdf(app, "unused.pdf", null, 200, 300);
        pickImagesAndChoose(R.id.landscape, false);
        // Landscape is stored as orientation 1. Page 2, made from the tall image, still comes out
        // wider than high.
        assertEquals(1, activity.pageOrientation);
        PdfReader reader = new PdfReader(appFile("images_to_pdf.pdf").getPath());
        assertEquals(2, reader.getNumberOfPages());
        Rectangle page = reader.getPageSizeWithRotation(2);
        assertTrue(page.getWidth() > page.getHeight());
        assertEquals("images_to_pdf.pdf", new FileDbHelper(app).getFiles().get(0).name);
    }

    @Test
    public void viewerTogglesReachTheViewer() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        activity.onOptionsItemSelected(menu.findItem(R.id.nightmode));
        activity.onOptionsItemSelected(menu.findItem(R.id.swipehor));
        // nightmode is toggled once and swipehor twice, so the saved values end true and false.
        // The viewer then shows night mode and vertical swiping.
        activity.onOptionsItemSelected(menu.findItem(R.id.swipehor));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("nightmode", false));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("swipehor", true));
        Uri uri = pdf(app, "toggled.pdf", null, 200, 300);
        PdfViewActivity viewer = Robolectric.buildActivity(PdfViewActivity.class, new Intent(app, PdfViewActivity.class)
                .setAction("com.garsano.pdfview_viewlistaction").putExtra("fpath", uri.toString())).setup().get();
        // Loading is not finished at setup, so the test waits until the single page has loaded.
        TestSupport.waitFor(() -> viewer.pdfView.getPageCount() == 1);
        assertTrue(viewer.nightMode);
        assertTrue(viewer.pdfView.isSwipeVertical());
    }

    @Test
    public void rateDialogAfterThirdViewerStart() throws Exception {
        Uri uri = pdf(app, "rate.pdf", null, 200, 300);
        Intent view = new Intent(app, PdfViewActivity.class).setAction("com.garsano.pdfview_viewlistaction").putExtra("fpath", uri.toString());
        for (int start = 0; start < 3; start++) {
            // Three viewer starts are enough for the next MainActivity to show the rate dialog.
            Robolectric.buildActivity(PdfViewActivity.class, view).create().start();
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btok).performClick();
        assertFalse(dialog.isShowing());
        // OK closes the dialog and opens a view intent; No thanks closes it and starts nothing.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        Robolectric.buildActivity(MainActivity.class).setup();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnothank).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
