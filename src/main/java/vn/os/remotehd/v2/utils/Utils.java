/*
 * A connectivity check that delegates to XUtil.hasNetworkConnection.
 */
package vn.os.remotehd.v2.utils;

import android.content.Context;

import vn.os.remotehd.v2.sm.libs.XUtil;

public class Utils {

    public static boolean isOnline(Context context) {
        return XUtil.hasNetworkConnection(context);
    }
}
