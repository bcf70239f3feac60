/*
 * Wraps android.util.Log. Every method returns at once while DEBUG is false, so no log line or
 * stack trace is printed.
 */
package vn.os.remotehd.v2.sm.libs;

import android.util.Log;

public class XLog {
    public static final String  TAG   = "XLog";
    /**
     * Set to true to turn on all output. Arguments are still built at the call sites, for example
     * the string concatenation in ApiManager.
     */
    public static final boolean DEBUG = false;

    public static void d(String msg) {
        if (!DEBUG) return;
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (!DEBUG) return;
        Log.d(tag, msg);
    }

    public static void v(String msg) {
        if (!DEBUG) return;
        // The single-argument v, i, e and w methods log under the literal tag "msg", while d uses
        // TAG.
        Log.v("msg", msg);
    }

    public static void v(String tag, String msg) {
        if (!DEBUG) return;
        Log.v(tag, msg);
    }

    public static void i(String msg) {
        if (!DEBUG) return;
        Log.i("msg", msg);
    }

    public static void i(String tag, String msg) {
        if (!DEBUG) return;
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        if (!DEBUG) return;
        Log.e("msg", msg);
    }

    public static void e(String tag, String msg) {
        if (!DEBUG) return;
        Log.e(tag, msg);
    }

    public static void w(String msg) {
        if (!DEBUG) return;
        Log.w("msg", msg);
    }

    public static void w(String tag, String msg) {
        if (!DEBUG) return;
        Log.w(tag, msg);
    }

    public static void printStackTrace(Exception e) {
        if (!DEBUG) return;
        e.printStackTrace();
    }
}
