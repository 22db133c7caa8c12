/*
 * Routes a row tap to the adapter's openFile with the FileInfo captured when the listener was
 * made, so the tap opens the file that was bound at that time.
 */
package app.filelist.db;

import android.view.View;

/**
 * A tap on a row opens its file in the viewer.
 */
public class ItemClickListener implements View.OnClickListener {

    public final FileListAdapter adapter;
    public final FileInfo fileInfo;
    public final int position;
    public final String fileName;

    public ItemClickListener(FileListAdapter adapter, FileInfo fileInfo, int position, String fileName) {
        this.adapter = adapter;
        this.fileInfo = fileInfo;
        this.position = position;
        this.fileName = fileName;
    }

    @Override
    public void onClick(View v) {
        adapter.openFile(fileInfo);
    }
}
