/*
 * Thin writer over one private preferences file, named "FramePrefs".
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes values into the app's "FramePrefs" shared preferences.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("FramePrefs", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // failed disk write is not reported here.
        preferences.edit().putString(key, value).apply();
    }
}
