/*
 * Two static helpers: a connectivity check, and a bridge that turns the event name "ip_changed"
 * into an IpChangedEvent on the default EventBus; any other name posts nothing.
 */
package vn.os.remotehd.v2.sm.libs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

import vn.os.remotehd.v2.event.IpChangedEvent;

public class XUtil {

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void sendEvent(Context context, String name) {
        if ("ip_changed".equals(name)) {
            EventBus.getDefault().post(new IpChangedEvent());
        }
    }
}
