package vn.os.remotehd.v2.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String message) {
        // A null context shows nothing.
        if (context == null) return;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * For callers on a socket thread: the toast is posted to the main thread.
     */
    public static void showInUIThread(final Context context, final String message) {
        if (context == null) return;
        // A toast needs a looper thread, and posting to the main looper lets socket threads call
        // this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                show(context, message);
            }
        });
    }
}
