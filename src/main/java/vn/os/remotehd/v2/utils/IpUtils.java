/*
 * Finds this device's own address by walking every network interface and each of its addresses in
 * enumeration order.
 */
package vn.os.remotehd.v2.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IpUtils {

    /**
     * The first address of this device that is not a loopback one, or "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    // With useIPv4 false, any address that is not IPv4, such as an IPv6 one,
                    // qualifies.
                    if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4) {
                        String ip = addr.getHostAddress();
                        // Strips an IPv6 zone suffix: "fe80::1%wlan0" becomes "fe80::1".
                        int zone = ip.indexOf('%');
                        return zone < 0 ? ip : ip.substring(0, zone);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Also the result when listing the interfaces throws.
        return "";
    }
}
