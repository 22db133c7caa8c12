/*
 * Keeps a SQLite list of files in two tables with the same columns, tblfiles and tblfilesce, plus
 * a third table tblfilespa that is created here but not read or written by any method shown. Each
 * of the first two tables has its own insert, read and rename method, and each pair differs only
 * in the table name. Rows go in from a FileInfo, with its date turned into text by the shared
 * dateFormat. They come back out as new FileInfo objects after the same formatter parses that
 * text. The formatter must therefore parse every modifydate it wrote.
 */
package app.filelist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileDbHelper extends SQLiteOpenHelper {

    /**
     * The pattern gives a short English month, a two-digit day and a four-digit year, so the time
     * of day is dropped on write. Locale.US keeps month names readable back whatever the device
     * language is.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

    /**
     * Adds one row to tblfiles; eid is assigned by AUTOINCREMENT, so later inserts get larger ids.
     */
    public void insertFile(FileInfo mInfo) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("filename", mInfo.name);
            values.put("filepath", mInfo.uriString);
            values.put("filesize", mInfo.size);
            // Only the calendar day survives this step; getFiles rebuilds the value as midnight of
            // that day.
            values.put("modifydate", dateFormat.format(mInfo.date.getTime()));
            db.insert("tblfiles", null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("errror=", "" + e.getMessage());
        }
    }

    /**
     * Same steps as insertFile, but the row goes into tblfilesce.
     */
    public void insertFileCe(FileInfo mInfo) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("filename", mInfo.name);
            values.put("filepath", mInfo.uriString);
            values.put("filesize", mInfo.size);
            values.put("modifydate", dateFormat.format(mInfo.date.getTime()));
            db.insert("tblfilesce", null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("errror=", "" + e.getMessage());
        }
    }

    public FileDbHelper(Context context) {
        // Database name listfilesdb at schema version 1; raising this number makes onUpgrade run.
        super(context, "listfilesdb", null, 1);
    }

    /**
     * Returns every tblfiles row, newest insert first, because rows are ordered by the
     * autoincrement eid. A modifydate that the pattern can't parse throws ParseException out of
     * this method.
     */
    public List<FileInfo> getFiles() throws ParseException {
        List<FileInfo> filesList = new ArrayList<>();

        String[] columns = {"eid", "filename", "filepath", "filesize", "modifydate"};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("tblfiles", // a. table
                columns, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                "eid DESC", // g. order by
                null); // h. limit

        // On an empty table moveToFirst returns false, so the loop is skipped and an empty list is
        // returned.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
                String fileSize = cursor.getString(cursor.getColumnIndexOrThrow("filesize"));
                String dateModify = cursor.getString(cursor.getColumnIndexOrThrow("modifydate"));
                Date date = dateFormat.parse(dateModify);
                // Calendar.getInstance uses the default time zone, so the rebuilt time is local
                // midnight of the stored day.
                Calendar mCalender = Calendar.getInstance();
                mCalender.setTime(date);
                filesList.add(new FileInfo(mCalender, fileName, filePath, fileSize));

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return filesList;
    }

    /**
     * Mirror of getFiles reading tblfilesce, with the same ordering and parse rules.
     */
    public List<FileInfo> getFilesCe() throws ParseException {
        List<FileInfo> filesList = new ArrayList<>();

        String[] columns = {"eid", "filename", "filepath", "filesize", "modifydate"};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("tblfilesce", // a. table
                columns, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                "eid DESC", // g. order by
                null); // h. limit

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
                String fileSize = cursor.getString(cursor.getColumnIndexOrThrow("filesize"));
                String dateModify = cursor.getString(cursor.getColumnIndexOrThrow("modifydate"));
                Date date = dateFormat.parse(dateModify);
                Calendar mCalender = Calendar.getInstance();
                mCalender.setTime(date);
                filesList.add(new FileInfo(mCalender, fileName, filePath, fileSize));

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return filesList;
    }

    /**
     * Renames rows in tblfiles by matching the old filename; every row sharing that name gets the
     * new name and path. If none match, nothing changes.
     */
    public void updateFile(String oldFileName, String newFileName, String newFilePath) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("filename", newFileName);
        values.put("filepath", newFilePath);
        // The name is passed as a bound argument, so quotes in it need no escaping.
        db.update("tblfiles", values, "filename=?", new String[]{String.valueOf(oldFileName)});
    }

    /**
     * Same rename as updateFile, applied to tblfilesce.
     */
    public void updateFileCe(String oldFileName, String newFileName, String newFilePath) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("filename", newFileName);
        values.put("filepath", newFilePath);
        db.update("tblfilesce", values, "filename=?", new String[]{String.valueOf(oldFileName)});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three tables key on an autoincrement eid; sizes and dates are stored as TEXT.
        db.execSQL("CREATE TABLE tblfilesce(eid INTEGER PRIMARY KEY AUTOINCREMENT,filename TEXT,filepath TEXT,filesize TEXT,modifydate TEXT)");
        db.execSQL("CREATE TABLE tblfiles(eid INTEGER PRIMARY KEY AUTOINCREMENT,filename TEXT,filepath TEXT,filesize TEXT,modifydate TEXT)");
        db.execSQL("CREATE TABLE tblfilespa(eid INTEGER PRIMARY KEY AUTOINCREMENT,filename TEXT,lpv INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all three tables and recreates them empty, so stored rows are
        // lost.
        db.execSQL("DROP TABLE IF EXISTS tblfiles");
        db.execSQL("DROP TABLE IF EXISTS tblfilesce");
        db.execSQL("DROP TABLE IF EXISTS tblfilespa");
        onCreate(db);
    }
}
