package app.data2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * A class that read and write to SharedPreferences easy.
 */

public class PrefsManager {
    /**
     * Created on the first getInstance call. init must run once with a Context before get, put or
     * clear, or they throw.
     */
    public static PrefsManager instance;
    public static final String PREFS_NAME = "MirrorPhotoEditor";
    public SharedPreferences preferences;

    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    /**
     * Remove all data.
     */
    public void clear() {
        if (preferences == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        }
        preferences.edit().clear().apply();
    }

    /**
     * Checks whether or not an entry exists.
     * @param key to validate
     * @return true if an entry exists
     */
    public boolean contains(String key) {
        // Unlike get, put and clear, this returns false instead of throwing before init.
        return preferences != null && preferences.contains(key);
    }

    /**
     * Retrieves the value for a given key.
     * @param key to retrieve
     * @return the value for that key
     */
    public <T> T get(String key, Class<T> clazz) {
        // Absent keys give "", false or 0 depending on the class. Any class not listed returns
        // null.
        if (preferences == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        }
        //noinspection unchecked
        if (clazz == String.class) return (T) preferences.getString(key, "");
            //noinspection unchecked
        else if (clazz == Boolean.class) return (T) Boolean.valueOf(preferences.getBoolean(key, false));
            //noinspection unchecked
        else if (clazz == Float.class) return (T) Float.valueOf(preferences.getFloat(key, 0));
            //noinspection unchecked
        else if (clazz == Integer.class) return (T) Integer.valueOf(preferences.getInt(key, 0));
            //noinspection unchecked
        else if (clazz == Long.class) return (T) Long.valueOf(preferences.getLong(key, 0));
        else return null;
    }

    /**
     * Initialize PrefManager.
     * @param context Context.
     */
    public void init(@NonNull Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Insert or update a key/value pair.
     * @param key to insert or update
     * @param value to insert or update for the given key
     */
    public <T> void put(String key, T value) {
        if (preferences == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        }
        SharedPreferences.Editor editor = preferences.edit();

        // Values of other types, and null, match no branch, so nothing is written for them.
        if (value instanceof String) editor.putString(key, (String) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) editor.putFloat(key, (Float)value);
        else if (value instanceof Integer) editor.putInt(key, (Integer)value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);

        // apply commits to disk in the background. The new value is visible to reads right away.
        editor.apply();
    }
}
