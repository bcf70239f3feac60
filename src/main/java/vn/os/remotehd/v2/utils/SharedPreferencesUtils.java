/*
 * Reads and writes String settings in the private preferences file that DataStore.PREFS_NAME
 * names.
 */
package vn.os.remotehd.v2.utils;

import android.content.Context;

import vn.os.remotehd.v2.sm.libs.DataStore;

public class SharedPreferencesUtils {

    public static String getSetting(Context context, String key, String defValue) {
        return context.getSharedPreferences(DataStore.PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void saveSetting(Context context, String key, String value) {
        // commit writes synchronously, so the call blocks until the value is on disk.
        context.getSharedPreferences(DataStore.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
