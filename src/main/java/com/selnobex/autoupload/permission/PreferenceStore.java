/*
 * Wraps one SharedPreferences file per account name with typed getters and setters, each setter
 * committing synchronously. Missing values read as null for strings, -1 for ints and longs, and
 * the caller's default for booleans.
 */
package com.selnobex.autoupload.permission;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private SharedPreferences preferences;

    public PreferenceStore(Context context, String accountName) {
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences(accountName, 0);
    }

    public void setString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit() writes before returning, so a read right after sees the value. Its boolean
        // success result is ignored here and in the other setters.
        editor.commit();
    }

    public String getString(String key) {
        String value = preferences.getString(key, null);
        return value;
    }

    public void setInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key) {
        int value = preferences.getInt(key, -1);
        return value;
    }

    public void setLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String key) {
        long value = preferences.getLong(key, -1);
        return value;
    }

    public void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

}
