/*
 * Loads fonts from the app's assets by path and keeps up to 12 of them in a process-wide LRU
 * cache. getInstance(Context) must run once before the no-argument getInstance, which throws until
 * then. Font loading uses the captured context.
 */
package vn.os.remotehd.v2.sm.libs;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Cache the Typeface and keep its single tone to save the memory.
 */
public class FontHelper {
    private static Context context;
    private static FontHelper instance;
    private static LruCache<String, Typeface> typefaces = new LruCache<String, Typeface>(12);

    public static FontHelper getInstance() {
        if (null == instance) {
            throw new RuntimeException("FontHelper instance not initialized yet!");
        }

        return instance;
    }

    public static FontHelper getInstance(Context context) {
        if (null == instance) {
            instance = new FontHelper();
            // Keeps the application context, so the static field does not hold on to any one
            // activity.
            FontHelper.context = context.getApplicationContext();
        }

        return instance;
    }

    public void applyFont(TextView v, String name) {
        v.setTypeface(getTypeface(name));
    }

    public void applyFont(EditText v, String name) {
        v.setTypeface(getTypeface(name));
    }

    /**
     * On a cache miss the font is loaded from assets and cached. A 13th distinct name evicts the
     * font used least recently.
     */
    public Typeface getTypeface(String name) {
        Typeface typeface = typefaces.get(name);
        if (null == typeface) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            typefaces.put(name, typeface);
        }

        return typeface;
    }
}
