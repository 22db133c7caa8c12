/*
 * Drives a RecyclerView of saved PDF entries from a list of FileInfo and a FileDbHelper, using
 * list or grid rows depending on the span count. Each row's menu button opens a popup whose
 * choices lead to rename, print, delete, open or share, or to the activity's handlePdfAction for
 * compress, duplicate and page arrangement. Rename and delete change the in-memory list, the
 * database tables and the adapter notifications together, so list positions and shown rows stay
 * aligned. Two fields act as shared state: the print action sets documentFile before printAdapter
 * streams it, and renameFile sets newName before copyToAppStorage reads it.
 */
package app.filelist.db;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.provider.DocumentsContract;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garsano.compress_pdf.MainActivity;
import com.garsano.compress_pdf.PdfViewActivity;
import com.garsano.compress_pdf.R;

import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.io.FileChannelRandomAccessSource;
import com.itextpdf.text.io.GetBufferedRandomAccessSource;
import com.itextpdf.text.io.RandomAccessSource;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileListAdapter extends RecyclerView.Adapter {

    public final AppCompatActivity activity;
    public final List<FileInfo> files;
    public final GridLayoutManager layoutManager;
    public final FileDbHelper dbHelper;
    /**
     * Set by the print menu action and read later by printAdapter.onWrite, so it must point to the
     * chosen file before a print job starts.
     */
    public DocumentFile documentFile;
    /**
     * Holds the last text typed in the rename dialog; copyToAppStorage builds its target file name
     * from this field.
     */
    public String newName = "";
    public PrintDocumentAdapter printAdapter;

    {
        // Built in an instance initializer, so it exists before the constructor body runs. It
        // prints the file at documentFile unchanged, as a single document.
        printAdapter = new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttr, CancellationSignal cs,
                                 LayoutResultCallback cb, Bundle b) {
                if (cs.isCanceled()) {
                    cb.onLayoutCancelled();
                } else {
                    // Layout only declares a document content type with no page count; passing
                    // true tells the framework the layout changed.
                    PrintDocumentInfo.Builder build = new PrintDocumentInfo.Builder("Name of file");
                    build.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT);
                    PrintDocumentInfo info = build.build();
                    cb.onLayoutFinished(info, true);
                }
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal, WriteResultCallback callback) {
                InputStream input = null;
                OutputStream output = null;
                try {
                    // documentFile is read at write time, so the file chosen by the latest print
                    // action is the one sent.
                    input = activity.getContentResolver().openInputStream(documentFile.getUri());
                    output = new FileOutputStream(destination.getFileDescriptor());

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // Copies in 1024-byte chunks until read returns -1 at end of stream; a read of
                    // 0 would also end the loop.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }

                    // Reports all pages as written whatever ranges were asked for, since the whole
                    // file is passed through as it is.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    // Each stream is closed in its own try, so a failure closing the input does
                    // not skip closing the output.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Each adapter creates its own FileDbHelper on the given activity.
     */
    public FileListAdapter(AppCompatActivity activity, GridLayoutManager layoutManager, List<FileInfo> files) {
        this.files = files;
        this.layoutManager = layoutManager;
        this.activity = activity;
        this.dbHelper = new FileDbHelper(activity);
    }

    /**
     * Each typeCode is the view type integer that getItemViewType returns and onCreateViewHolder
     * reads back.
     */
    public enum LayoutType {
        LST(1),
        GRD(2);

        public final int typeCode;

        LayoutType(int typeCode) {
            this.typeCode = typeCode;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns code 1 only when the span count is 1, otherwise code 2. `onCreateViewHolder`
        // picks the layout from these same codes.
        if (layoutManager.getSpanCount() == 1) {
            return LayoutType.LST.typeCode;
        } else {
            return LayoutType.GRD.typeCode;
        }
    }

    /**
     * Looks up the name text, the date-and-size text and the overflow button by id, so both row
     * layouts must contain these ids.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView fileName;
        public TextView dateText;
        public ImageButton moreButton;

        public FileViewHolder(View view) {
            super(view);
            fileName = view.findViewById(R.id.txt_filename);
            dateText = view.findViewById(R.id.txt_moddate);
            moreButton = view.findViewById(R.id.btmore);
        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        FileListAdapter.FileViewHolder holder = (FileListAdapter.FileViewHolder) holder1;
        FileInfo fileInfo = files.get(position);
        String fileName = fileInfo.name;
        TextView nameTxt = holder.fileName;
        ImageButton moreBt = holder.moreButton;

        String sDate;
        // Formats as month abbreviation, two-digit day and four-digit year, always with US month
        // names regardless of device locale.
        Date date = fileInfo.date.getTime();
        sDate = new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(date);

        // Shows only the text before the first dot, so "report.v2.pdf" displays as "report".
        // ".pdf" splits to ["", "pdf"] and shows as empty, while a name made only of dots splits
        // to an empty array and is shown whole.
        String cleanName = (fileName != null && fileName.contains(".") && fileName.split("\\.").length > 0)
                ? fileName.split("\\.")[0]
                : fileName;
        nameTxt.setText(cleanName);
        final String size = fileInfo.size;
        // A size string starting with "0" is treated as unknown, so the length is read from the
        // document itself. Example: 3,145,728 bytes is 3072 Kb, which is at least 1024, so it
        // shows "3.0 Mb"; 51,200 bytes shows "50.0 Kb".
        if (size.startsWith("0")) {
            long length = DocumentFile.fromSingleUri(activity, Uri.parse(fileInfo.uriString)).length();
            float sizeKb = length / 1024f;
            holder.dateText.setText(sDate + "   " + (sizeKb >= 1024
                    ? (float) Math.round(sizeKb / 1024f * 100) / 100 + " Mb"
                    : (float) Math.round(sizeKb * 100) / 100 + " Kb"));
        } else {
            holder.dateText.setText(sDate + "   " + size);
        }
        // These listeners capture this bind's position and are replaced each time the row is bound
        // again.
        moreBt.setOnClickListener(v -> showPopupMenu(fileInfo, position, v, fileName));
        holder.itemView.setOnClickListener(new ItemClickListener(this, fileInfo, position, fileName));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(
                viewType == LayoutType.LST.typeCode ? R.layout.list_layout : R.layout.grid_layout,
                parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    // Returns -1 if the PDF opens, 300 on a bad password, 400 on any other error.
    public final int checkEncryption(Uri data) {
        int code;
        try {
            // The cast requires the resolver to return a FileInputStream so a channel can be
            // taken; any other stream type throws ClassCastException, which the last catch maps to
            // 400.
            FileInputStream fileInputStream = (FileInputStream) activity.getContentResolver().openInputStream(data);
            FileChannel rafChannel = fileInputStream.getChannel();
            RandomAccessSource ra;
            // Files up to this byte count are read straight from the channel; larger ones go
            // through the factory's createBestSource.
            if (rafChannel.size() <= 67108864L) {
                ra = new FileChannelRandomAccessSource(rafChannel);
            } else {
                ra = new RandomAccessSourceFactory().createBestSource(rafChannel);
            }
            GetBufferedRandomAccessSource raf = new GetBufferedRandomAccessSource(ra);
            RandomAccessFileOrArray raSource = new RandomAccessFileOrArray(raf);
            // Opening with a null password throws BadPasswordException when the document needs
            // one, and that case becomes code 300.
            PdfReader pdfReader = new PdfReader(raSource, null);
            pdfReader.selectPages("1");
            pdfReader.close();
            return -1;

        } catch (BadPasswordException encEx) {
            code = 300;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            code = 400;
        } catch (Exception e) {
            e.printStackTrace();
            code = 400;
        }
        return code;
    }

    /**
     * Used when a document cannot be renamed in place. It copies the bytes into the app's external
     * files directory as newName plus ".pdf", swaps the list entry for one with the new
     * FileProvider URI, and updates both tables by the old name. The original is removed only when
     * its URI path names an existing local file.
     */
    public final void copyToAppStorage(final FileInfo fileInfo, final String fileName, final int position) throws IOException {

            Uri file = Uri.parse(fileInfo.uriString);
            String outFileName = newName.trim()+".pdf";
            InputStream ins = activity.getContentResolver().openInputStream(file);
            File dest = new File(activity.getExternalFilesDir(null)+ File.separator+outFileName);
            OutputStream out = new FileOutputStream(dest);
            // do the copying
            final int BUFFER_SIZE = 4096;
            byte buf[] = new byte[BUFFER_SIZE];
            int len;
            while ((len = ins.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            ins.close();
        Uri fileUri = FileProvider.getUriForFile(activity, "com.garsano.compress_pdf", dest);
        // The new entry keeps the old date and size string; only the name and URI change.
        FileInfo renamed = new FileInfo(fileInfo.date,dest.getName(),fileUri.toString(),fileInfo.size);
        files.set(position, renamed);
            dbHelper.updateFileCe(fileName,dest.getName(),fileUri.toString());
            dbHelper.updateFile(fileName,dest.getName(),fileUri.toString());
            notifyDataSetChanged();

            // The URI's path is treated as a file path; when no file exists there, the source is
            // left in place.
            File toDel = new File(file.getPath());
            if (toDel.exists()) {
                if (toDel.delete()) {
                    System.out.println("file Deleted :" + file.getPath());
                } else {
                    System.out.println("file not Deleted :" + file.getPath());
                }
            }

    }

    /**
     * Shares the URI with a read grant so the receiving app can open it, using the content
     * resolver's MIME type. Failures show the exception message in the custom toast layout.
     */
    public final void shareFile(Uri fileUri) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(activity.getContentResolver().getType(fileUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            String message = e.getMessage();
            Toast toast = new Toast(activity);
            toast.setDuration(Toast.LENGTH_SHORT);
            View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout, null);
            TextView txtSms = layout.findViewById(R.id.txtsms);
            txtSms.setText(message);
            txtSms.setTextColor(Color.WHITE);
            layout.setPadding(5, 5, 5, 1);
            toast.setView(layout);
            toast.show();
        } catch (final Exception e) {
            // Any other failure posts its toast through runOnUiThread, so the toast is shown on
            // the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String message = e.getMessage();
                    Toast toast = new Toast(activity);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout, null);
                    TextView txtSms = layout.findViewById(R.id.txtsms);
                    txtSms.setText(message);
                    txtSms.setTextColor(Color.WHITE);
                    layout.setPadding(5, 5, 5, 1);
                    toast.setView(layout);
                    toast.show();
                }
            });
        }
    }


    /**
     * Fills the edit box with the name minus its last four characters, which drops a ".pdf"
     * extension: "notes.pdf" shows "notes". A null name shows the open-error toast and no dialog.
     */
    public final void showRenameDialog(final DocumentFile documentFile, final int position, final FileInfo fileInfo) {
        final String fileName = documentFile.getName();

        if (fileName == null) {
            Toast.makeText(activity, activity.getString(R.string.openerr), Toast.LENGTH_SHORT).show();
            return;
        }

        final String shortName = fileName.substring(0, fileName.length() - 4);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(activity.getString(R.string.renfile));

        EditText nameEdit = new EditText(activity);

        nameEdit.setText(shortName);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        // use the edit field as the dialog content
        dialog.setView(nameEdit);

        // OK passes the edit field and the captured item state to renameFile; Cancel uses
        // CancelListener.
        dialog.setPositiveButton("OK", (dialogInterface, i) ->
                renameFile(nameEdit, documentFile, fileInfo, position, fileName, dialogInterface, i));

        dialog.setNegativeButton("Cancel", CancelListener.INSTANCE);

        dialog.show();
    }



    /**
     * Ignores blank input. Otherwise it renames the document to the trimmed text plus ".pdf"; on
     * success it replaces the list entry, updates both tables by the old name and shows a success
     * toast. A null URI or any exception falls back to copyToAppStorage, and only a failure there
     * too shows the failure toast. Example: " invoice " becomes "invoice.pdf".
     */
    public void renameFile(EditText nameEdit, DocumentFile documentFile, final FileInfo fileInfo,final int position,String fileName, DialogInterface dialogInterface, int i) {
        // Stored in the field, not a local, because copyToAppStorage takes its target name from
        // newName.
        newName=nameEdit.getText().toString();
        if(!newName.trim().equals("")) {
            try{
                Uri fileUri = DocumentsContract.renameDocument(activity.getContentResolver(), documentFile.getUri(), newName.trim()+".pdf");
                if(fileUri!=null) {
                    FileInfo renamed = new FileInfo(fileInfo.date,newName.trim()+".pdf",fileUri.toString(),fileInfo.size);
                    files.set(position,renamed );
                    dbHelper.updateFileCe(fileName,newName.trim()+".pdf",fileUri.toString());
                    dbHelper.updateFile(fileName,newName.trim()+".pdf",fileUri.toString());
                    notifyDataSetChanged();
                    String message = activity.getString(R.string.updatesucc);
                    Toast toast = new Toast(activity);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout, null);
                    TextView txtSms = layout.findViewById(R.id.txtsms);
                    txtSms.setText(message);
                    txtSms.setTextColor(Color.WHITE);

                    layout.setPadding(5,5,5,1);
                    toast.setView(layout);
                    toast.show();

                }else{
                    copyToAppStorage( fileInfo, fileName,position);
                }

            }catch (Exception e) {
                try{
                    copyToAppStorage( fileInfo, fileName,position);
                }catch (Exception ex){
                    String message = activity.getString(R.string.updatefail);
                    Toast toast = new Toast(activity);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout, null);
                    TextView txtSms = layout.findViewById(R.id.txtsms);
                    txtSms.setText(message);
                    txtSms.setTextColor(Color.WHITE);

                    layout.setPadding(5,5,5,1);
                    toast.setView(layout);
                    toast.show();
                }
            }

        }
    }



    /**
     * Returns true whatever the item is, so every click counts as handled even when it is not
     * compress.
     */
    public boolean handleCompressMenuItem(FileInfo fileInfo, MenuItem item) {
        if (item.getItemId() == R.id.compress) {
            ((MainActivity) activity).handlePdfAction(Uri.parse(fileInfo.uriString), PageOperation.COMPRESS.code, fileInfo.name);
        }
        return true;
    }

    /**
     * listMode decides which table loses the row: 0 uses tblfiles, 1 uses tblfilesce, 2 only
     * removes the list entry, and any other value does nothing. The list and notifications change
     * first, so the row disappears even when the database delete fails and is only logged.
     */
    public void deleteFile(int position, String fileName, DialogInterface dialogInterface, int i) {
        if (MainActivity.listMode == 0){
            files.remove(position);
            notifyItemRemoved(position);
            // Rebinding rows from the removed position onward gives their listeners fresh
            // positions after the shift.
            notifyItemRangeChanged(position, files.size());
            try {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Rows are matched by file name, so every row with this name is deleted.
                db.delete("tblfiles", "filename=?", new String[]{fileName});
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(MainActivity.listMode == 1){
            files.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, files.size());
            try {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("tblfilesce", "filename=?", new String[]{fileName});
            }catch (Exception e){
                e.printStackTrace();
            }

        }else if(MainActivity.listMode == 2) {
            files.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, files.size());
        }
    }

    /**
     * Sends popup choices by menu id and always returns true. Print checks in order that the
     * DocumentFile is non-null and that checkEncryption returns -1, and only then starts the job;
     * codes 300 and 400 both show the encrypted-file message.
     */
    public boolean handleMenuItem(final FileInfo fileInfo, int position, String fileName, final MenuItem item) {
        String msg;
        switch (item.getItemId()) {
            case R.id.rename:
                final DocumentFile renameTarget = DocumentFile.fromSingleUri(activity, Uri.parse(fileInfo.uriString));
                showRenameDialog(renameTarget, position, fileInfo);
                break;
            case R.id.print:
                Uri pdf = Uri.parse(fileInfo.uriString);
                // Stored in the field because printAdapter.onWrite reads documentFile when the
                // print framework asks for data.
                documentFile = DocumentFile.fromSingleUri(activity, pdf);
                    PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                    String jobName = activity.getString(R.string.app_name) + " Document";
                if(documentFile!=null){
                    if(checkEncryption(pdf)==-1){
                        printManager.print(jobName, printAdapter, null);
                    }else{
                        String message = activity.getString(R.string.printerrencrypted);
                        Toast toast = new Toast(activity);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout, null);
                        TextView txtSms = layout.findViewById(R.id.txtsms);
                        txtSms.setText(message);
                        txtSms.setTextColor(Color.WHITE);
                        layout.setPadding(5, 5, 5, 1);
                        toast.setView(layout);
                        toast.show();
                    }
                }else {
                    String message = activity.getString(R.string.printerr);
                    Toast toast = new Toast(activity);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout, null);
                    TextView txtSms = layout.findViewById(R.id.txtsms);
                    txtSms.setText(message);
                    txtSms.setTextColor(Color.WHITE);
                    layout.setPadding(5, 5, 5, 1);
                    toast.setView(layout);
                    toast.show();
                }
                break;
            case R.id.delete:

                AlertDialog.Builder delDialog = new AlertDialog.Builder(activity);
                delDialog.setTitle(activity.getString(R.string.deldiatitle));

                // Setting Dialog Message
                if (MainActivity.listMode == 0) {
                    msg = activity.getString(R.string.delconfirm);
                } else if (MainActivity.listMode == 1) {
                    msg = activity.getString(R.string.delrconfirm);
                } else {
                    msg = activity.getString(R.string.delfconfirm);
                }
                // The message follows listMode: 0 and 1 each have their own text, and every other
                // value uses the third one.
                delDialog.setMessage(msg);
                delDialog.setIcon(android.R.drawable.ic_dialog_alert);

                // Setting Positive Button
                delDialog.setPositiveButton(R.string.ok, (dialogInterface, i) ->
                        deleteFile(position, fileName, dialogInterface, i));

                // Setting Negative Button
                delDialog.setNegativeButton(R.string.cancel, null);


                // Showing Alert Message
                delDialog.show();
                break;
            case R.id.open:
                openFile(fileInfo);
                break;
            case R.id.compress:
                ((MainActivity) activity).handlePdfAction(Uri.parse(fileInfo.uriString), PageOperation.COMPRESS.code, fileInfo.name);
                break;
            case R.id.share:
                shareFile(Uri.parse(fileInfo.uriString));
                break;
            case R.id.duplicate:
                try {
                    ((MainActivity) activity).handlePdfAction(Uri.parse(fileInfo.uriString), PageOperation.COPY.code, fileInfo.name);
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            // Page arrangement passes an empty name, while compress and duplicate pass the file's
            // name.
            case R.id.arrpages:
                ((MainActivity) activity).handlePdfAction(Uri.parse(fileInfo.uriString), PageOperation.ARRPAGES.code, "");
                break;
        }
        return true;
    }


    /**
     * Compress is hidden when listMode is 1; every other item from the menu resource stays
     * visible.
     */
    public final void showPopupMenu(final FileInfo fileInfo, final int position, View view, String fileName) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenuInflater().inflate(R.menu.popmenu, popup.getMenu());
        Menu menu = popup.getMenu();

        if (MainActivity.listMode == 1) {
            menu.findItem(R.id.compress).setVisible(false);
        }

        // The click handler uses the position captured at bind time for rename and delete.
        popup.setOnMenuItemClickListener(item -> handleMenuItem(fileInfo, position, fileName, item));

        popup.show();
    }

    /**
     * Opens the in-app viewer with the URI string in the "fpath" extra and a custom action. If no
     * activity matches, the error is only logged.
     */
    public final void openFile(FileInfo fileInfo) {
        Intent intent = new Intent(activity, PdfViewActivity.class);
        intent.setAction("com.garsano.pdfview_viewlistaction");
        intent.putExtra("fpath", fileInfo.uriString);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


}
