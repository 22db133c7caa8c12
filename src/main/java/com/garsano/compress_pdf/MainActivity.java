/*
 * Hosts the file list and runs the app's file actions. One result launcher serves three pickers,
 * and requestCode records which one was launched so the shared result handler can branch.
 * Image-to-PDF is a chain: the image picker fills imageUris, the orientation dialog follows, and a
 * CREATE_PDF result writes those images into the chosen document. Every action that writes a file
 * records it through FileDbHelper and then rebuilds the list with showList.
 */
package com.garsano.compress_pdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfWriter;

import app.filelist.db.CreatePdfClickListener;
import app.filelist.db.DismissClickListener;
import app.filelist.db.FileDbHelper;
import app.filelist.db.FileInfo;
import app.filelist.db.FileListAdapter;
import app.filelist.db.PageOperation;
import app.filelist.db.PreferencesHolder;
import app.filelist.db.RateDialogHelper;
import app.filelist.db.ToastMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The file list: My files, Recent or the app folder, with the toolbar's actions.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Values stored in requestCode before a launch; the result handler compares against them.
     */
    public static final int OPEN_PDF = 10, PICK_IMAGES = 30, CREATE_PDF = 40;
    /** 0: My files (tblfiles), 1: Recent (tblfilesce), 2: the app folder. */
    public static int listMode = 0;
    /**
     * Static like listMode, so these values outlive a single activity instance and are shared by
     * all instances.
     */
    public static int launchCount = 0;
    public static boolean adsEnabled = true;

    public RadioGroup compressionGroup;
    public int pageOrientation = 0;
    /**
     * Set just before each launch, because the handler branches on whichever picker was launched
     * last.
     */
    public int requestCode;
    public ActivityResultLauncher<Intent> documentLauncher;
    public final List<Uri> imageUris = new ArrayList<>();
    public FileDbHelper dbHelper;
    public PreferencesHolder preferences;
    public GridLayoutManager layoutManager;
    public RecyclerView recyclerView;
    /**
     * Kept per instance, so the rating dialog appears at most once per activity instance.
     */
    public boolean rateShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        dbHelper = new FileDbHelper(this);
        preferences = new PreferencesHolder(PreferenceManager.getDefaultSharedPreferences(this));
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        // Registered in onCreate because result launchers must be registered before the activity
        // is started.
        documentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent data = result.getData();
            // Cancelled pickers and results without data are ignored, which leaves imageUris and
            // the list as they were.
            if (result.getResultCode() != Activity.RESULT_OK || data == null) {
                return;
            }
            if (requestCode == OPEN_PDF) {
                Intent intent = new Intent(this, PdfViewActivity.class);
                intent.setAction("viewpdf");
                // The viewer receives the picked document's Uri as a string extra under uri, with
                // the viewpdf action.
                intent.putExtra("uri", data.getData().toString());
                startActivity(intent);
            } else if (requestCode == PICK_IMAGES) {
                // Cleared so that images from an earlier pick are not added to the new document.
                imageUris.clear();
                // A multiple selection arrives as ClipData; a single image arrives only in
                // getData.
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        imageUris.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else {
                    imageUris.add(data.getData());
                }
                showOrientationDialog();
            } else if (requestCode == CREATE_PDF) {
                // The Uri is the document the user has just created, and saveImagesToPdf fills it.
                saveImagesToPdf(data.getData());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        showList();
        // Shown once per activity instance, once launchCount reaches 3.
        if (launchCount >= 3 && !rateShown) {
            rateShown = true;
            new RateDialogHelper(this).show();
        }
    }

    public void showList() {
        List<FileInfo> files = new ArrayList<>();
        try {
            // Modes 0 and 1 read the two tables; any other value lists the app's external files
            // folder.
            if (listMode == 0) {
                files = dbHelper.getFiles();
            } else if (listMode == 1) {
                files = dbHelper.getFilesCe();
            } else {
                // Only names ending in .pdf, in any letter case, are listed; each file becomes a
                // FileInfo with a content Uri from fileInfo.
                File[] folder = getExternalFilesDir(null).listFiles((dir, name) -> name.toLowerCase().endsWith(".pdf"));
                for (File file : folder) {
                    files.add(fileInfo(this, file));
                }
            }
        } catch (Exception e) {
            // On any failure the list shows whatever was gathered before it, possibly nothing.
            e.printStackTrace();
        }
        // A new adapter is set each time, so every call rebuilds the rows from scratch.
        recyclerView.setAdapter(new FileListAdapter(this, layoutManager, files));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Both toggles show their stored preference, or false when it was never set.
        menu.findItem(R.id.nightmode).setChecked(preferences.sharedPreferences.getBoolean("nightmode", false));
        menu.findItem(R.id.swipehor).setChecked(preferences.sharedPreferences.getBoolean("swipehor", false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.myfiles || id == R.id.recent || id == R.id.appfolder) {
            // Maps the three menu entries to listMode 0, 1 and 2.
            listMode = id == R.id.myfiles ? 0 : id == R.id.recent ? 1 : 2;
            showList();
        } else if (id == R.id.layout) {
            // Switches between one and two columns and rebinds every row for the new span.
            layoutManager.setSpanCount(layoutManager.getSpanCount() == 1 ? 2 : 1);
            recyclerView.getAdapter().notifyDataSetChanged();
        } else if (id == R.id.openpdf) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            requestCode = OPEN_PDF;
            documentLauncher.launch(intent);
        } else if (id == R.id.imgtopdf) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // Lets the picker return several images, which then arrive as ClipData.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            requestCode = PICK_IMAGES;
            documentLauncher.launch(intent);
        } else if (id == R.id.nightmode || id == R.id.swipehor) {
            // Flips the check mark first, then stores its new state under nightmode or swipehor.
            item.setChecked(!item.isChecked());
            preferences.sharedPreferences.edit().putBoolean(id == R.id.nightmode ? "nightmode" : "swipehor", item.isChecked()).apply();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void showOrientationDialog() {
        View view = getLayoutInflater().inflate(R.layout.orientation_dialog, null);
        // Stored on the activity, which is the object both button listeners are given.
        compressionGroup = view.findViewById(R.id.compressionGroup);
        new AlertDialog.Builder(this)
                .setTitle(R.string.orientation)
                .setView(view)
                .setPositiveButton(R.string.ok, new CreatePdfClickListener(this))
                .setNegativeButton(R.string.cancel, new DismissClickListener(this))
                .show();
    }

    /**
     * Writes one page per chosen image, scaled to fit: landscape when pageOrientation is 1,
     * portrait otherwise.
     */
    public void saveImagesToPdf(Uri uri) {
        // PageSize.A4.rotate() swaps width and height, so the scale limits below follow the chosen
        // orientation.
        Rectangle pageSize = pageOrientation == 1 ? PageSize.A4.rotate() : PageSize.A4;
        Document document = new Document(pageSize);
        try (OutputStream output = getContentResolver().openOutputStream(uri)) {
            PdfWriter.getInstance(document, output);
            document.open();
            for (Uri imageUri : imageUris) {
                // Each image is read fully into memory, since Image.getInstance is given its
                // bytes.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream input = getContentResolver().openInputStream(imageUri)) {
                    copy(input, bytes);
                }
                Image image = Image.getInstance(bytes.toByteArray());
                // The limits are the page size minus the document's margins; scaleToFit keeps the
                // image's aspect ratio.
                image.scaleToFit(pageSize.getWidth() - document.leftMargin() - document.rightMargin(),
                        pageSize.getHeight() - document.topMargin() - document.bottomMargin());
                document.newPage();
                document.add(image);
            }
            // Closing the document finishes the PDF before the try block closes the output stream.
            document.close();
        } catch (Exception e) {
            e.printStackTrace();
            new ToastMessage(this, getString(R.string.actionfail)).show();
            // On failure nothing is recorded and the list is not refreshed.
            return;
        }
        DocumentFile file = DocumentFile.fromSingleUri(this, uri);
        // The new file enters My files dated now, with its display name and formatted size.
        dbHelper.insertFile(new FileInfo(Calendar.getInstance(), file.getName(), uri.toString(), PdfViewActivity.formatFileSize(file)));
        showList();
    }

    /**
     * Compress and Duplicate write a new file into the app folder and record it in My files;
     * Arrange pages opens the page organizer on the file.
     */
    public void handlePdfAction(Uri uri, int code, String name) {
        if (code == PageOperation.ARRPAGES.code) {
            // Arrange pages writes nothing; the organizer receives the Uri as its data.
            startActivity(new Intent(this, PageOrganizerActivity.class).setData(uri));
            return;
        }
        boolean compress = code == PageOperation.COMPRESS.code;
        // Example: Report.pdf compressed becomes Report_compressed.pdf, or
        // Report_compressed(1).pdf if that name is taken.
        File dest = newAppFile(this, name, compress ? "_compressed" : "_copy");
        try (InputStream input = getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(dest)) {
            if (compress) {
                PdfReader reader = new PdfReader(input);
                // Version 1.5 is set because full compression writes object streams, which need
                // PDF 1.5.
                PdfStamper stamper = new PdfStamper(reader, output, PdfWriter.VERSION_1_5);
                stamper.getWriter().setCompressionLevel(PdfStream.BEST_COMPRESSION);
                for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                    // iText numbers pages from 1; each page's content is written back at best
                    // compression.
                    reader.setPageContent(page, reader.getPageContent(page), PdfStream.BEST_COMPRESSION);
                }
                stamper.setFullCompression();
                reader.removeUnusedObjects();
                // The stamper is closed before the reader because it still reads from the reader
                // while writing.
                stamper.close();
                reader.close();
            } else {
                copy(input, output);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The partial output is deleted so that no broken file is left in the app folder.
            dest.delete();
            new ToastMessage(this, getString(R.string.actionfail)).show();
            return;
        }
        // Recorded in My files with a FileProvider Uri; then the list is rebuilt and the saved
        // name is shown.
        recordFile(this, dest);
        showList();
        new ToastMessage(this, getString(R.string.saved, dest.getName())).show();
    }

    public static void copy(InputStream input, OutputStream output) throws java.io.IOException {
        // Copies until read returns -1; neither stream is closed here, because the caller owns
        // both.
        byte[] buf = new byte[4096];
        int len;
        while ((len = input.read(buf)) != -1) {
            output.write(buf, 0, len);
        }
    }

    /**
     * A file in the app folder named after the source with a suffix, numbered so that no file is
     * overwritten.
     */
    public static File newAppFile(Context context, String name, String suffix) {
        // A trailing .pdf in any letter case is removed first, so Report.PDF with _copy gives
        // Report_copy.pdf, then Report_copy(1).pdf, Report_copy(2).pdf and so on while names are
        // taken.
        String base = name.replaceAll("(?i)\\.pdf$", "") + suffix;
        File file = new File(context.getExternalFilesDir(null), base + ".pdf");
        for (int n = 1; file.exists(); n++) {
            file = new File(context.getExternalFilesDir(null), base + "(" + n + ").pdf");
        }
        return file;
    }

    public static FileInfo fileInfo(Context context, File file) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(file.lastModified());
        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority.
        Uri uri = FileProvider.getUriForFile(context, "com.garsano.compress_pdf", file);
        return new FileInfo(date, file.getName(), uri.toString(), PdfViewActivity.formatFileSize(DocumentFile.fromFile(file)));
    }

    /**
     * Records a file of the app folder in My files.
     */
    public static void recordFile(Context context, File file) {
        // Uses a fresh helper on each call, so it works from any Context without an activity's
        // fields.
        new FileDbHelper(context).insertFile(fileInfo(context, file));
    }
}
