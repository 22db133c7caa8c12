/*
 * Shows a PDF reached through an in-app list action, an in-app "viewpdf" action, or an external
 * VIEW or SEND intent, and remembers the last page of each document in the SQLite table
 * tblfilespa. onCreate works out the document Uri and name from the intent and reads the saved
 * page. It then checks with iText on a background thread whether the file opens, needs a password
 * or fails. Back on the UI thread it loads the file into the PDFView, asks for a password, or
 * shows an error toast. onResume reapplies night mode and reloads when the swipe direction
 * changes, and onStop writes currentPage back under the Uri string.
 */
package com.garsano.compress_pdf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import app.filelist.db.AdLoadCallback;
import app.filelist.db.ActivityWrapper;
import app.filelist.db.FileInfo;
import app.filelist.db.FileDbHelper;
import app.filelist.db.scroll.ScrollHandle;
import app.filelist.db.listener.PdfViewListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.io.FileChannelRandomAccessSource;
import com.itextpdf.text.io.GetBufferedRandomAccessSource;
import com.itextpdf.text.io.RandomAccessSource;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PdfViewActivity extends AppCompatActivity implements PdfViewListener {
    public Uri fileUri;
    public PDFView pdfView;
    public String fileName;
    public SharedPreferences preferences;
    public FileDbHelper dbHelper;
    /**
     * Both are zero-based page indexes. lastPageNum is the page every load opens at, taken from
     * the database or from saved state; currentPage is the value onStop stores, set from the
     * database and from the page-number field.
     */
    public int lastPageNum=0,currentPage=0;
    public boolean nightMode=false;
    public FileInfo fileInfo;
    public EditText pageNumInput;
    public ProgressBar progressBar;
    public TextView pageLabel;
    public InterstitialAd mInterstitialAd;
    /**
     * Starts false, so onResume reloads only when the swipehor preference is true or differs from
     * the direction last loaded.
     */
    public boolean swipeHorizontal=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        progressBar = findViewById(R.id.progress);
        dbHelper = new FileDbHelper(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        pdfView = findViewById(R.id.pdfView);
        pageLabel = findViewById(R.id.lbl);
        pageNumInput = findViewById(R.id.txtInputPageNum);


        Intent intent = getIntent();
        String receivedAction = intent.getAction();
        // The list action leaves fileInfo null, so onStop skips the tblfilesce bookkeeping for
        // files opened this way.
        if (receivedAction != null && receivedAction.equals("com.garsano.pdfview_viewlistaction")) {
            String filePath = intent.getStringExtra("fpath");
            fileUri = Uri.parse(filePath);
            fileName = DocumentFile.fromSingleUri(this, fileUri).getName();
            if (fileName == null) {
                fileName = "";
            }

        } else if (receivedAction != null && receivedAction.equals("viewpdf")) {
            String filePath = intent.getStringExtra("uri");
            fileUri = Uri.parse(filePath);
            DocumentFile pdfFile = DocumentFile.fromSingleUri(this, fileUri);
            fileName = pdfFile.getName();
            if (fileName == null) {
                fileName = "";
            }
            // fileInfo is built but not inserted here; onStop adds it to tblfilesce if no row has
            // the same name.
            fileInfo = new FileInfo(Calendar.getInstance(),fileName,pdfFile.getUri().toString(),formatFileSize(pdfFile));
        } else {
            // External intents set fileUri only when the MIME type ends in "pdf"; the current time
            // and a formatted size go into the FileInfo record.
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_VIEW.equals(action) && type != null) {
                if(type.endsWith("pdf")){
                    fileUri = intent.getData();
                }
            } else if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.endsWith("pdf")){
                    fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }

            }
            DocumentFile pdfFile = DocumentFile.fromSingleUri(this, fileUri);
            fileName = pdfFile.getName();
            fileInfo = new FileInfo(Calendar.getInstance(),pdfFile.getName(),pdfFile.getUri().toString(),formatFileSize(pdfFile));
            // Each external open is recorded through insertFile, while onStop later checks
            // tblfilesce by name before adding.
            dbHelper.insertFile(fileInfo);
        }

        // The saved page is looked up by the full Uri string, the same key onStop writes. With no
        // row, or if the query throws, both page fields stay 0, so the document opens at its first
        // page.
        try{
            Cursor cursor = dbHelper.getReadableDatabase().query("tblfilespa", new String[]{"lpv"}, "filename=?",
                    new String[]{fileUri.toString()}, null, null, null);
            int lpv = 0;
            if (cursor != null && cursor.moveToFirst()) {
                lpv = cursor.getInt(cursor.getColumnIndexOrThrow("lpv"));
            }
            if (cursor != null) {
                cursor.close();
            }
            lastPageNum=currentPage=lpv;
        }catch (Exception e){
            e.printStackTrace();
        }
        // The iText check reads the file, so it runs on a single worker thread. Its result is
        // handed back through runOnUiThread because the views and dialogs may only be touched on
        // the UI thread.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(() -> {
            final int result = openDocument(this);
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                // -1 means iText opened the file without a password, so the viewer loads it with
                // no password set.
                if (result==-1) {
                    openWithPassword(this, "");
                    pageNumInput.setVisibility(View.VISIBLE);
                    pageLabel.setVisibility(View.VISIBLE);
                } else if (result == 300) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PdfViewActivity.this, R.style.AlertDialogTheme);
                    alertDialogBuilder.setTitle(getString(R.string.passinfo));
                    final EditText text = new EditText(this);
                    text.setInputType(InputType.TYPE_CLASS_TEXT);
                    alertDialogBuilder.setView(text);
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String pass = text.getText().toString();
                            openWithPassword(PdfViewActivity.this, pass);
                        }
                    });
                    alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    View layout = getLayoutInflater().inflate(R.layout.toast_layout, null);
                    TextView message = layout.findViewById(R.id.txtsms);
                    message.setText(getString(R.string.openerr));
                    message.setTextColor(Color.WHITE);
                    layout.setPadding(5, 5, 5, 1);
                    Toast toast = new Toast(PdfViewActivity.this);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();
                }
            });
        });
        // shutdown lets the one queued task run to the end and stops the pool from taking more, so
        // its thread can exit afterwards.
        executor.shutdown();


        pageNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    // Typed text is read as a one-based page number. For example, "3" in a 10-page
                    // file sets currentPage to 2 and jumps there. "12", "0" or an empty field
                    // returns without moving, and non-digits throw NumberFormatException, which is
                    // caught.
                    int pageNum = 0;
                    if (!charSequence.toString().equals("")) {
                        pageNum = Integer.parseInt(charSequence.toString());
                    }
                    if (pdfView == null || pageNum > pdfView.getPageCount() || pageNum <= 0)
                        return;
                    if (pageNum > 0) {
                        currentPage = pageNum - 1;
                    } else {
                        currentPage = pageNum;
                    }
                    pdfView.jumpTo(currentPage, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The interstitial is only requested when ads are on; onPause shows it if mInterstitialAd
        // is non-null by then.
        if(MainActivity.adsEnabled){
            InterstitialAd.load(this, getString(R.string.adInterstitial), new AdRequest.Builder().build(), new AdLoadCallback(this));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share_file) {
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share file via"));
            } catch (Exception e) {
                View layout = getLayoutInflater().inflate(R.layout.toast_layout, null);
                TextView message = layout.findViewById(R.id.txtsms);
                message.setText(getString(R.string.sharefail));
                message.setTextColor(Color.WHITE);
                layout.setPadding(5, 5, 5, 1);
                Toast toast = new Toast(this);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Night mode is read on every resume, so a preference changed elsewhere takes effect on
        // return without a reload.
        if(fileUri !=null && pdfView !=null){
            nightMode=preferences.getBoolean("nightmode",false);
            pdfView.setNightMode(nightMode);
            // A reload happens only on a swipe-direction change. It opens at lastPageNum, not
            // currentPage, and sets no password.
            if(swipeHorizontal!=preferences.getBoolean("swipehor",false)){
                swipeHorizontal=preferences.getBoolean("swipehor",false);
                PDFView.Configurator configuration=pdfView.fromUri(fileUri);
                configuration.defaultPage=lastPageNum;
                configuration.viewListener=this;
                configuration.enableSwipe=true;
                configuration.swipeHorizontal=swipeHorizontal;
                configuration.nightMode=nightMode;
                configuration.scrollHandle = new ScrollHandle(this);
                configuration.enableAntialiasing=true;
                configuration.autoSpacing=true;
                configuration.enableDoubletap=true;
                configuration.load();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // The ad is shown on every pause while mInterstitialAd is non-null.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // fileInfo is only set for the "viewpdf" and external-intent paths. A row is added to
        // tblfilesce only if none has the same file name.
        if(fileInfo!=null){
            Cursor cursor = dbHelper.getReadableDatabase().query("tblfilesce", new String[]{"filename"}, "filename=?",
                    new String[]{fileInfo.name}, null, null, null);
            boolean exists = false;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    exists = true;
                }
                cursor.close();
            } else {
                Log.e("row=", "bexist");
            }
            if (!exists) {
                dbHelper.insertFileCe(fileInfo);
            }
        }

        // The saved page is kept as an upsert: insert a row for a Uri seen for the first time,
        // otherwise update its lpv.
        Cursor cursor = dbHelper.getReadableDatabase().query("tblfilespa", new String[]{"filename"}, "filename=?",
                new String[]{fileUri.toString()}, null, null, null);
        // A null cursor counts as "no row", so the insert branch runs.
        boolean exists = true;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
            } else {
                exists = false;
                cursor.close();
            }
        } else {
            Log.e("row=", "bexist");
            exists = false;
        }

        // A new row stores the Uri string with currentPage, which is zero-based.
        if(!exists){
            String path = fileUri.toString();
            int page = currentPage;
            try {
                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("filename", path);
                values.put("lpv", Integer.valueOf(page));
                writableDatabase.insert("tblfilespa", null, values);
                writableDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("errror=", "" + e.getMessage());
            }
        }else{
            // Existing rows only get their lpv replaced; the filename key is unchanged.
            String path = fileUri.toString();
            int page = currentPage;
            try {
                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("lpv", Integer.valueOf(page));
                writableDatabase.update("tblfilespa", values, "filename=?", new String[]{path});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Returns -1 if the document opens, 300 if it needs a password, 400 on any other failure.
    public static int openDocument(PdfViewActivity activity){
        try{
            // The stream is cast to FileInputStream to get a FileChannel. A provider that returns
            // another stream type throws ClassCastException, which the outer catch turns into 400.
            FileInputStream input = (FileInputStream) activity.getContentResolver().openInputStream(activity.fileUri);
            PdfReader reader;
            try {
                FileChannel channel=input.getChannel();
                RandomAccessSource source;
                // files above 64 MB use a different random-access source
                if(channel.size() <= 67108864L)
                    source = new FileChannelRandomAccessSource(channel);
                else
                {
                    source = new RandomAccessSourceFactory().createBestSource(channel);
                }
                GetBufferedRandomAccessSource bufferedSource = new GetBufferedRandomAccessSource(source);
                RandomAccessFileOrArray randomAccess = new RandomAccessFileOrArray(bufferedSource);
                // The null owner password means a file protected by a user password throws
                // BadPasswordException here.
                reader = new PdfReader(randomAccess, null);
                // Limiting the reader to page 1 keeps the check light; whether the reader could be
                // built is the whole test.
                reader.selectPages("1");

            } catch(BadPasswordException bp){
                input.close();
                return 300;
            } catch (IOException e) {
               e.printStackTrace();
               input.close();
               return 400;
            }
            // The reader is only used for the check and is closed here; the viewer opens the file
            // again on its own.
            reader.close();

            return -1;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 400;
    }

    /**
     * This touches views, so it must run on the UI thread; both callers in onCreate are UI-thread
     * callbacks. Either branch starts at lastPageNum with the current swipe and night settings.
     */
    public static void openWithPassword(PdfViewActivity activity, String password) {
        // A non-empty password also sets the password and an ActivityWrapper error listener; an
        // empty one loads the file as unprotected.
        if (!password.equals("")) {
            PDFView.Configurator configuration = activity.pdfView.fromUri(activity.fileUri);
            configuration.defaultPage = activity.lastPageNum;
            configuration.viewListener = activity;
            configuration.enableSwipe = true;
            configuration.swipeHorizontal = activity.swipeHorizontal;
            configuration.nightMode = activity.nightMode;
            configuration.scrollHandle = new ScrollHandle(activity);
            configuration.enableAntialiasing = true;
            configuration.autoSpacing = true;
            configuration.password = password;
            configuration.enableDoubletap = true;
            configuration.errorListener = new ActivityWrapper(activity);
            configuration.load();
        } else {
            PDFView.Configurator configuration = activity.pdfView.fromUri(activity.fileUri);
            configuration.defaultPage = activity.lastPageNum;
            configuration.viewListener = activity;
            configuration.enableSwipe = true;
            configuration.swipeHorizontal = activity.swipeHorizontal;
            configuration.nightMode = activity.nightMode;
            configuration.scrollHandle = new ScrollHandle(activity);
            configuration.enableAntialiasing = true;
            configuration.autoSpacing = true;
            configuration.enableDoubletap = true;
            configuration.load();
        }
        // The page-number field and its label appear once a load has been started, whichever
        // branch ran.
        activity.pageNumInput.setVisibility(View.VISIBLE);
        activity.pageLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only lastPageNum is kept across recreation. currentPage is restored from the database
        // when onCreate runs again.
        outState.putInt("lpagenum",lastPageNum);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lastPageNum=savedInstanceState.getInt("lpagenum");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The shared counter rises on every start, including a return from the background, not
        // only on the first launch.
        MainActivity.launchCount++;
    }

    /**
     * Integer division truncates at each step. For example, a length of 5,500,000 gives 5371, which
     * prints as "5 Mb"; 900,000 gives "878 Kb". Anything under 1024 gives "0 Kb".
     */
    public static String formatFileSize(DocumentFile file) {
        long sizeKb = file.length() / 1024;
        // The Mb form starts at 1024 Kb, that is a length of 1,048,576 bytes or more.
        if (sizeKb >= 1024) {
           return sizeKb / 1024 + " Mb";
        } else {
           return sizeKb + " Kb";
        }
    }
}
