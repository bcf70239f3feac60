/*
 * Keeps one app-wide Volley request queue in a static field; getRequestQueue returns null until
 * init runs, and each init replaces the queue.
 */
package vn.os.remotehd.v2.sm.libs;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
