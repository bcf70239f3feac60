package vn.os.remotehd.v2.dieukhien;

public class Constant {
    /**
     * Page sizes of the paged lists: songs, singers and categories per page.
     */
    public static final int NUMBER_SONG_ONE_PAGE = 6;
    public static final int NUMBER_SINGER_ONE_PAGE = 10;
    public static final int NUMBER_CATEGORY_ONE_PAGE = 8;

    /** TCP port of the karaoke box; discovery uses the same number over UDP. */
    public static final int HOST_PORT = 6868;
    /** HTTP port of the box for singer images, the song book and search.php. */
    public static final int HOST_PORT_SINGER_IMAGE = 80;
    /** The box's own hotspot: its subnet, and the box's address on it. */
    public static final String HOTSPOT_GATEWAY = "192.168.43.";
    public static final String HOTSPOT_IP = "192.168.43.1";
    /** Request id of the command 14 frames that carry the new playlist. */
    public static final int REQUEST_CODE_PLAYLIST_CHANGED = 1000;

    public static final String API_KEY = "YOUR_API_KEY";
    public static final String YOUTUBE_KEY = "YOUR_YOUTUBE_KEY";
    public static final String PASSWORD_DEBUG = "6868";
    public static final String BUILD_PAD_10 = "karaoke";

    /**
     * Not final, so a run can switch it on at run time.
     */
    public static boolean TEST_AUTO_RUN = false;
}
