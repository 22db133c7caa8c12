package app.filelist.db;

import android.content.SharedPreferences;

/**
 * Wraps SharedPreferences; the field is public and may be replaced.
 */
public class PreferencesHolder {

    public SharedPreferences share;

    public PreferencesHolder(SharedPreferences sharedpref)
    {
        this.share = sharedpref;
    }

}
