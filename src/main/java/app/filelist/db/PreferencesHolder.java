/*
 * Keeps a SharedPreferences instance in a public, reassignable field so it can be handed between
 * objects.
 */
package app.filelist.db;

import android.content.SharedPreferences;

public class PreferencesHolder {

    public SharedPreferences sharedPreferences;

    public PreferencesHolder(SharedPreferences sharedPreferences)
    {
        this.sharedPreferences = sharedPreferences;
    }

}
