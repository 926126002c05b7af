package com.selnobex.seagatemedia.data.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.businesscommon.store.ObjectSerializer;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.Level;

/**
 * Preference store. Wrapper of SharedPreferences for storing application preference.
 */
public class PreferenceStore {

    /**
     * Every instance wraps the application's default SharedPreferences, so all PreferenceStore
     * objects read and write the same keys.
     */
    private SharedPreferences prefs;

    /**
     * Create a preference store, using application SharedPreferences.
     */
    public PreferenceStore() {
        // SMApplication must already be registered in ServiceLocator, or the cast and lookup here
        // fail.
        prefs = PreferenceManager
                .getDefaultSharedPreferences(
                        ServiceLocator
                                .get(SMApplication.class).getApplicationContext());
    }

    /**
     * Push a string into preference store, associated with the given key.
     * @param key the key for the string.
     * @param value the string.
     */
    public void putString(String key, String value) {
        // commit() writes synchronously, so each put call persists on its own. Storing several
        // values means several separate writes.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Check if the given key is in the preference store or not.
     * @param key the key to be checked.
     * @return true for the key is found and false otherwise.
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Get a string stored in preference store with the given key.
     * @param key the key of the string to be retrieved.
     * @return the string found or null if there's no such string.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Get a string stored in preference store with the given key.
     * @param key the key of the string to be retrieved.
     * @param defaultValue the default value if there's no such string.
     * @return the string found or the default value if there's no such string.
     */
    public String getStringWithDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * The whole list is stored as one string from ObjectSerializer under the key. Read it back
     * only through getStringList.
     */
    public void putStringList(String key, LinkedList<String> list) {
        // Save the list in shared preferences
        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.putString(key, ObjectSerializer.serialize(list));
        } catch (IOException e) {
            AppLogger.getInstance().logMessage(Level.WARNING, e.getMessage());
        }
        editor.commit();
    }

    public LinkedList<String> getStringList(String key) {
        try {
            // The unchecked cast assumes the key was written by putStringList. A missing key
            // passes null to ObjectSerializer.deserialize.
            return (LinkedList<String>) ObjectSerializer.deserialize(prefs.getString(key, null));
        } catch (Exception e) {
            AppLogger.getInstance().logMessage(Level.WARNING, e.getMessage());
        }
        // Reached only after an IOException, which has already been logged.
        return null;
    }

    /**
     * Push an integer into preference store, associated with the given key.
     * @param key the key for the integer.
     * @param value the integer.
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Get an integer stored in preference store with the given key.
     * @param key the key of the integer to be retrieved.
     * @return the integer found or -1 if there's no such integer.
     */
    public int getInt(String key) {
        // -1 also means "absent", so a stored -1 looks the same as a missing key. Use contains()
        // or getIntWithDefault when -1 is a real value.
        return prefs.getInt(key, -1);
    }

    /**
     * Get an integer stored in preference store with the given key.
     * @param key the key of the integer to be retrieved.
     * @param defaultValue the default value if there's no such integer.
     * @return the integer found or the default value if there's no such integer.
     */
    public int getIntWithDefault(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Push a long into preference store, associated with the given key.
     * @param key the key for the long.
     * @param value the long.
     */
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Get an long stored in preference store with the given key.
     * @param key the key of the long to be retrieved.
     * @return the long found or -1 if there's no such long.
     */
    public long getLong(String key) {
        // Same rule as getInt: a stored -1 cannot be told apart from a missing key.
        return prefs.getLong(key, -1);
    }

    /**
     * Push a boolean into preference store, associated with the given key.
     * @param key the key for the boolean.
     * @param value the boolean.
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Get a boolean stored in preference store with the given key.
     * @param key the key of the boolean to be retrieved.
     * @param defaultValue the default value if there's no such boolean.
     * @return the boolean found or the default value if there's no such boolean.
     */
    public boolean getBooleanWithDefault(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /** The short names the callers use for the reads with a default. */
    public boolean getBoolean(String key, boolean defaultValue) {
        return getBooleanWithDefault(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return getStringWithDefault(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return getIntWithDefault(key, defaultValue);
    }

    /** The stored integer, or -1 when there is none (like getInt(key)). */
    public int getSavedInt(String key) {
        return getInt(key);
    }

    /**
     * Remove a value stored in preference store with the given key.
     * @param key the key of the value to be removed.
     */
    public void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Clean up the preference store.
     */
    public void clear() {
        // Removes every key in the default preferences, including keys this class did not write.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }
}
