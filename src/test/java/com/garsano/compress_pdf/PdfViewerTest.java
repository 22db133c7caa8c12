/*
 * Robolectric tests that open PdfViewActivity through each kind of intent it accepts, then poll
 * with waitFor until pages are loaded and check the page count, page box, toasts, password dialog,
 * rows in the FileDbHelper tables and saved preferences. Touch tests build MotionEvents by hand
 * and advance the main looper themselves, because Robolectric draws no frames. Two tests skip the
 * activity and check the page layout of PdfFile and the trimming of BitmapPool directly. The test
 * PDFs come from TestSupport.pdf and are read by the iText-based PdfiumCore under stubs, so pages
 * render blank and only sizes and counts are real.
 */
package com.garsano.compress_pdf;

import static com.garsano.compress_pdf.TestSupport.latestToast;
import static com.garsano.compress_pdf.TestSupport.pdf;
import static com.garsano.compress_pdf.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import app.filelist.db.BitmapPool;
import app.filelist.db.FileDbHelper;
import app.filelist.db.PdfFile;
import app.filelist.db.model.CachedBitmap;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // adsEnabled is static and outlives each test, so it is set again before every one;
        // interstitialIsShownOnceOnPause expects an ad to be loaded.
        MainActivity.adsEnabled = true;
    }

    ActivityController<PdfViewActivity> open(Intent intent) {
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible before returning the controller; page loading may still be running afterwards,
        // which is why callers wait.
        return Robolectric.buildActivity(PdfViewActivity.class, intent).setup();
    }

    Intent fromList(Uri uri) {
        // The Uri travels as a string extra named fpath, not as intent data, unlike the VIEW and
        // SEND intents built further down.
        return new Intent(app, PdfViewActivity.class).setAction("com.garsano.pdfview_viewlistaction").putExtra("fpath", uri.toString());
    }

    @Test
    public void fromListLaysOutAndDrawsPages() throws Exception {
        PdfViewActivity activity = open(fromList(pdf(app, "three.pdf", null, 200, 300, 200, 300, 200, 300))).get();
        waitFor(() -> activity.pdfView.getPageCount() == 3);
        assertEquals(View.VISIBLE, activity.pageNumInput.getVisibility());
        assertEquals(View.VISIBLE, activity.pageLabel.getVisibility());
        // A non-empty secondaryQueue shows that at least one page bitmap reached the pool after
        // layout.
        assertFalse(activity.pdfView.bitmapPool.secondaryQueue.isEmpty());
    }

    PdfViewActivity loaded(Intent intent) throws Exception {
        PdfViewActivity activity = open(intent).get();
        // Any page count above zero counts as loaded, so this suits files of any length, but not
        // the password case, where the count stays 0 until the dialog is answered.
        waitFor(() -> activity.pdfView.getPageCount() > 0);
        return activity;
    }

    boolean recorded(String table, String name) {
        try (Cursor cursor = new FileDbHelper(app).getReadableDatabase().query(table, null, "filename=?",
                new String[]{name}, null, null, null)) {
            // Exactly one row is required, so a file recorded twice fails this check just like one
            // never recorded; try-with-resources closes the cursor.
            return cursor.getCount() == 1;
        }
    }

    @Test
    public void fromAppRecordsRecentOnStop() throws Exception {
        Uri uri = pdf(app, "inapp.pdf", null, 200, 300);
        ActivityController<PdfViewActivity> controller = open(new Intent(app, PdfViewActivity.class)
                .setAction("viewpdf").putExtra("uri", uri.toString()));
        waitFor(() -> controller.get().pdfView.getPageCount() == 1);
        // While the activity is open there is no row in tblfilesce; the row appears only after
        // pause and stop.
        assertFalse(recorded("tblfilesce", "inapp.pdf"));
        controller.pause().stop();
        assertTrue(recorded("tblfilesce", "inapp.pdf"));
    }

    @Test
    public void fromOtherAppsViewAndSendOpenAndRecordMyFiles() throws Exception {
        Uri viewed = pdf(app, "viewed.pdf", null, 200, 300);
        loaded(new Intent(Intent.ACTION_VIEW).setDataAndType(viewed, "application/pdf"));
        // Files from other apps land in tblfiles once loading finishes, without the activity being
        // stopped.
        assertTrue(recorded("tblfiles", "viewed.pdf"));
        Uri sent = pdf(app, "sent.pdf", null, 200, 300);
        // SEND carries the file in EXTRA_STREAM and sets no data, while VIEW above carries it as
        // data.
        loaded(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, sent));
        assertTrue(recorded("tblfiles", "sent.pdf"));
    }

    void answerPassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void passwordDialogOpensWithRightPasswordAndToastsWrongOne() throws Exception {
        Uri uri = pdf(app, "locked.pdf", "secret", 200, 300, 200, 300);
        PdfViewActivity activity = open(fromList(uri)).get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        answerPassword("wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Incorrect password", latestToast());
        // A wrong password leaves no pages loaded, and the same activity can be answered again
        // below.
        assertEquals(0, activity.pdfView.getPageCount());
        answerPassword("secret");
        waitFor(() -> activity.pdfView.getPageCount() == 2);
        // a file gone before the password is given is reported too
        ShadowDialog.reset();
        ShadowToast.reset();
        Uri gone = pdf(app, "gone.pdf", "secret", 200, 300);
        open(fromList(gone));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Deleting after the dialog is up means the right password meets a missing file; the toast
        // text is then the same as for a wrong password.
        new File(app.getExternalFilesDir(null), "gone.pdf").delete();
        answerPassword("secret");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Incorrect password", latestToast());
    }

    @Test
    public void fileThatIsNoPdfToastsOpenError() throws Exception {
        // Plain text under a .pdf name, so the name alone does not make it openable.
        File file = new File(app.getExternalFilesDir(null), "notes.pdf");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("not a pdf");
        }
        open(fromList(Uri.fromFile(file)));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // A parse failure gets its own message, distinct from the password one.
        assertEquals("Could not open the file", latestToast());
    }

    @Test
    public void pageBoxJumpsOnlyToExistingPages() throws Exception {
        PdfViewActivity activity = loaded(fromList(pdf(app, "box.pdf", null, 200, 300, 200, 300, 200, 300)));
        activity.pageNumInput.setText("3");
        // The box is 1-based and currentPage 0-based: typing 3 gives index 2, and no looper idle
        // is needed, so the jump happens inside setText.
        assertEquals(2, activity.currentPage);
        assertEquals(2, activity.pdfView.currentPage);
        float offset = activity.pdfView.getCurrentYOffset();
        // 0 and 4 both lie outside 1..3 for this three-page file, so neither moves the page nor
        // the y offset saved above.
        activity.pageNumInput.setText("0");
        activity.pageNumInput.setText("4");
        assertEquals(2, activity.currentPage);
        assertEquals(offset, activity.pdfView.getCurrentYOffset(), 0.01f);
    }

    void touch(View view, int action, float x, float y, long downTime) {
        // Callers pass one downTime for all events of a gesture, as Android does; the event time
        // is read from the clock, so sleeps between calls show up as time gaps.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // MotionEvents come from a pool, so each is recycled once dispatched.
        event.recycle();
    }

    @Test
    public void dragFlingAndDoubleTapZoom() throws Exception {
        PdfViewActivity activity = loaded(fromList(pdf(app, "scroll.pdf", null, 200, 300, 200, 300, 200, 300, 200, 300)));
        PDFView view = activity.pdfView;
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 100, 300, down);
        touch(view, MotionEvent.ACTION_MOVE, 100, 200, down);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100, down);
        // Moving the finger 200 px up scrolls the pages down, which shows as a negative y offset.
        assertTrue(view.getCurrentYOffset() < 0);
        assertEquals(View.VISIBLE, view.getScrollHandle().getVisibility());
        // The handle shows the 1-based number of the current page.
        assertEquals(String.valueOf(view.currentPage + 1), view.getScrollHandle().getText().toString());
        // Any running animation is stopped and page 0 shown without animation, so the fling below
        // starts from a known offset.
        view.scrollAnimator.stopAnimation();
        view.jumpTo(0, false);
        down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 100, 400, down);
        // Robolectric's SystemClock.sleep advances its clock, so the moves have time gaps and a
        // velocity, about 300 px in 20 ms, that starts a fling.
        SystemClock.sleep(10);
        touch(view, MotionEvent.ACTION_MOVE, 100, 300, down);
        SystemClock.sleep(10);
        touch(view, MotionEvent.ACTION_UP, 100, 100, down);
        assertTrue(view.scrollAnimator.isFlinging);
        float afterUp = view.getCurrentYOffset();
        // At most 200 steps of 16 ms, about 3.2 s, so a fling that never ends fails the assertions
        // instead of looping forever.
        for (int frame = 0; frame < 200 && view.scrollAnimator.isFlinging; frame++) {
            // the frames that draw the view call computeScroll; Robolectric draws none
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
        // The fling keeps moving the content past where the finger lifted, in the direction of the
        // drag.
        assertTrue(view.getCurrentYOffset() < afterUp);
        assertFalse(view.scrollAnimator.isFlinging);

        // Two taps at one spot 50 ms apart form a double tap, well inside Android's default
        // double-tap timeout of 300 ms.
        for (int tap = 0; tap < 2; tap++) {
            down = SystemClock.uptimeMillis();
            touch(view, MotionEvent.ACTION_DOWN, 100, 100, down);
            touch(view, MotionEvent.ACTION_UP, 100, 100, down);
            SystemClock.sleep(50);
        }
        // Two seconds let the zoom animation reach its end before zoom is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PDFView.DOUBLE_TAP_ZOOM, view.zoom, 0.01f);
    }

    @Test
    public void nightModeAndHorizontalSwipeAppliedOnResume() throws Exception {
        // The preferences are written before the activity opens, so they are in place by the time
        // it resumes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("nightmode", true).putBoolean("swipehor", true).apply();
        PdfViewActivity activity = loaded(fromList(pdf(app, "prefs.pdf", null, 200, 300, 200, 300)));
        // Night mode shows up as a color filter on the view's paint.
        assertNotNull(activity.pdfView.paint.getColorFilter());
        assertFalse(activity.pdfView.isSwipeVertical());
        // Swiping horizontally, page 1 starts one view width along, so page 0 fills the view's
        // width with no gap after it.
        assertEquals(activity.pdfView.getWidth(), activity.pdfView.pdfFile.getPageOffset(1, 1), 1f);
    }

    @Test
    public void lastPageIsKeptAcrossOpens() throws Exception {
        Uri uri = pdf(app, "last.pdf", null, 200, 300, 200, 300, 200, 300);
        ActivityController<PdfViewActivity> controller = open(fromList(uri));
        waitFor(() -> controller.get().pdfView.getPageCount() == 3);
        // The box is 1-based, so typing 2 is kept as index 1 once the activity stops.
        controller.get().pageNumInput.setText("2");
        controller.pause().stop();
        ActivityController<PdfViewActivity> again = open(fromList(uri));
        waitFor(() -> again.get().pdfView.getPageCount() == 3);
        // On the second open both the saved number and the view start at index 1.
        assertEquals(1, again.get().lastPageNum);
        assertEquals(1, again.get().pdfView.currentPage);
        // leaving without typing a page keeps it
        again.pause().stop();
        assertEquals(1, loaded(fromList(uri)).lastPageNum);
    }

    @Test
    public void shareOpensChooserOrToastsFailure() throws Exception {
        Uri uri = pdf(app, "share.pdf", null, 200, 300);
        PdfViewActivity activity = loaded(fromList(uri));
        shadowOf(activity).clickMenuItem(R.id.share_file);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent, whose stream is the same content Uri the activity was
        // opened with.
        assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity handles, so the second share fails and is toasted.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.share_file);
        assertEquals("Could not share the file", latestToast());
    }

    @Test
    public void interstitialIsShownOnceOnPause() throws Exception {
        ActivityController<PdfViewActivity> controller = open(fromList(pdf(app, "ad.pdf", null, 200, 300)));
        // Idling runs the Runnable that InterstitialAd.load posts, which delivers the ad.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().mInterstitialAd);
        // Pausing shows the loaded ad and clears the field.
        controller.pause();
        assertNull(controller.get().mInterstitialAd);
        // Resuming does not load a new ad, so the second pause has none to show.
        controller.resume().pause();
        assertNull(controller.get().mInterstitialAd);
    }

    @Test
    public void pagesAreFittedAndPlacedAlongTheScrollAxis() throws Exception {
        File file = new File(app.getExternalFilesDir(null), "layout.pdf");
        // Two pages: 200x200 and 400x200.
        pdf(app, file.getName(), null, 200, 200, 400, 200);
        PdfiumCore core = new PdfiumCore(app);
        // Fitting by width to a 400x300 view leaves both pages at their own size here, since the
        // wider one is already 400 wide.
        PdfFile spaced = new PdfFile(core, core.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), null), PdfFile.FitPolicy.WIDTH, new Size(400, 300),
                null, true, 10, false, false);
        assertEquals(200, spaced.widths[0], 0.01f);
        assertEquals(400, spaced.widths[1], 0.01f);
        // Page 1 starts after page 0's 200 height plus 10 of spacing; at zoom 2 the length is (200
        // + 10 + 200) x 2 = 820.
        assertEquals(210, spaced.getPageOffset(1, 1), 0.01f);
        assertEquals(820, spaced.getDocLength(2), 0.01f);
        // The page boundary sits exactly at 210: offset 209 still lies in page 0.
        assertEquals(0, spaced.getPageAtOffset(209, 1));
        assertEquals(1, spaced.getPageAtOffset(210, 1));
        // Only the last two flags differ, now true, and the numbers below show how they change the
        // layout.
        PdfFile auto = new PdfFile(core, core.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), null), PdfFile.FitPolicy.WIDTH, new Size(400, 300),
                null, true, 10, true, true);
        // Page 0 is now scaled on its own from 200 to 400 wide, and so to 400 high.
        assertEquals(400, auto.heights[0], 0.01f);
        assertEquals(0, auto.getPageOffset(0, 1), 0.01f);
        // 450 is page 0's 400 height plus 50, and the length 700 is the 600 of page heights plus
        // 100, so another 50 of spacing follows page 1.
        assertEquals(450, auto.getPageOffset(1, 1), 0.01f);
        assertEquals(700, auto.getDocLength(1), 0.01f);
    }

    @Test
    public void poolRecyclesOldestPrimaryBitmapsFirst() {
        BitmapPool pool = new BitmapPool();
        // 121 bitmaps: indexes 0 and 1 go to the secondary queue, 2 to 120 to the primary queue.
        for (int i = 0; i < 121; i++) {
            CachedBitmap cached = new CachedBitmap(i, 1, 1, android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888), i);
            (i < 2 ? pool.secondaryQueue : pool.primaryQueue).add(cached);
        }
        // The head of the primary queue is taken before trimming so its bitmap can be checked
        // afterwards.
        CachedBitmap oldestPrimary = pool.primaryQueue.peek();
        pool.trimPool();
        // Trimming drops two bitmaps, 121 to 119, and both come from the primary queue, since the
        // secondary keeps its 2.
        assertEquals(119, pool.primaryQueue.size() + pool.secondaryQueue.size());
        assertEquals(2, pool.secondaryQueue.size());
        assertTrue(oldestPrimary.bitmap.isRecycled());
        // Matching ignores the bitmap and the last argument, as (120, 1, 1) finds the entry added
        // with index 120, but the second argument counts: (120, 2, 1) finds nothing.
        assertNotNull(BitmapPool.findInQueue(pool.primaryQueue, new CachedBitmap(120, 1, 1, null, 0)));
        assertNull(BitmapPool.findInQueue(pool.primaryQueue, new CachedBitmap(120, 2, 1, null, 0)));
    }
}
