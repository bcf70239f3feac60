/*
 * Base URL and search path that ApiManager and Api combine for requests.
 */
package vn.os.remotehd.v2.mixcloud;

public class Constant {
   public static final String ROOT = "https://api.mixcloud.com/";
   public static final String SEARCH = "/search";
}
