/*
 * Wraps one private SharedPreferences file named "prefs" as a process-wide singleton. init must
 * run before getInstance, or getInstance throws. The save methods queue writes in one shared
 * editor that they open lazily. Nothing is stored until commit or startEdit. startEdit commits any
 * pending editor before it opens a fresh one. The getters read the preferences directly, so they
 * do not see queued writes until those are committed.
 */
package vn.os.remotehd.v2.sm.libs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sharepreference control class.
 */
public class DataStore {
    public static final String PREFS_NAME = "prefs";

    private SharedPreferences.Editor prefsEditor;
    private static Context context;
    private static SharedPreferences sharedPrefs;
    private static DataStore instance;

    public static DataStore getInstance() {
        if (null == instance) {
            throw new RuntimeException("DataStore has not initialized!");
        }

        return instance;
    }

    /**
     * Later calls are ignored, even with a different context. The context is stored as given.
     */
    public static void init(Context context) {
        if (null == instance) {
            instance = new DataStore();
            DataStore.context = context;
            sharedPrefs = DataStore.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Opens the editor on the first write. The write is only queued until commit.
     */
    public DataStore saveString(String key, String value) {
        if (null == this.prefsEditor) {
            this.prefsEditor = sharedPrefs.edit();
        }

        this.prefsEditor.putString(key, value);

        return this;
    }

    public DataStore saveInt(String key, int value) {
        if (null == this.prefsEditor) {
            this.prefsEditor = sharedPrefs.edit();
        }

        this.prefsEditor.putInt(key, value);

        return this;
    }

    public DataStore saveLong(String key, long value) {
        if (null == this.prefsEditor) {
            this.prefsEditor = sharedPrefs.edit();
        }

        this.prefsEditor.putLong(key, value);

        return this;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sharedPrefs.getString(key, defValue);
    }

    public int getInt(String key) {
        // A missing key yields 0. The same holds for getLong.
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sharedPrefs.getInt(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        return sharedPrefs.getLong(key, defValue);
    }

    /**
     * Throws unless a save method or startEdit has opened the editor first.
     */
    public DataStore removeKey(String key) {
        if (null == prefsEditor) {
            throw new RuntimeException("Pref Editor not started");
        }
        prefsEditor.remove(key);
        return this;
    }

    public DataStore startEdit() {
        if (null != prefsEditor) {
            // Commits pending writes, so calling startEdit twice loses nothing.
            prefsEditor.commit();
        }

        prefsEditor = sharedPrefs.edit();
        return this;
    }

    public DataStore commit() {
        if (null == prefsEditor) {
            throw new RuntimeException("Pref Editor not started");
        }

        // Keeps the same editor afterward, so later saves reuse it. The boolean returned by commit
        // is discarded.
        prefsEditor.commit();
        return this;
    }
}
