/*
 * Immutable holder passed between the tables, the list adapter and the file actions; size is
 * already formatted text and uriString is a Uri's string form.
 */
package app.filelist.db;

import java.util.Calendar;

/**
 * One listed PDF: its date, name, Uri string and size text, as the tables store them.
 */
public class FileInfo {
    public final Calendar date;
    public final String name;
    public final String uriString;
    public final String size;

    public FileInfo(Calendar date, String name, String uriString, String size) {
        this.date = date;
        this.name = name;
        this.uriString = uriString;
        this.size = size;
    }
}
