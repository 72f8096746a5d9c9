/*
 * Reads the app's default shared preferences, where a key that was never saved reads as an empty
 * string, false or 0.
 */
package com.sydetia.mlskinbang;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// The app's settings, kept in its default shared preferences
public class TinyDB {
    private final SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Each getter throws ClassCastException if the key holds a value of another type; only a
     * missing key gives the default.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }
}
