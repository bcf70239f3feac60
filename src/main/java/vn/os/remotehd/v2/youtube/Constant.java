/*
 * Base urls and relative paths for ApiManager's Retrofit services; the roots end in "/" so the
 * paths join onto them.
 */
package vn.os.remotehd.v2.youtube;

public class Constant {

    public static final String ROOT = "https://www.googleapis.com/";
    public static final String SEARCH = "youtube/v3/search";


    public static final String ROOT_YTB = "http://www.youtube.com/";
    public static final String GET_VIDEO_INFO = "get_video_info";
}
