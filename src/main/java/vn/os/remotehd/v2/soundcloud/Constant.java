/*
 * Base URL and tracks path, whose query string carries client_id.
 */
package vn.os.remotehd.v2.soundcloud;

public class Constant {
    public static final String ROOT       = "https://api.soundcloud.com";
    public static final String TRACKS     = "/tracks?client_id=YOUR_CLIENT_ID";
}
