package vn.os.remotehd.v2.dieukhien;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.model.SongState;

/**
 * State shared by the screens: what the karaoke box reported last, and what was read at start.
 */
public class Global {
    /**
     * MainActivity.onChangePlaylist replaces the whole list with the box's latest rather than
     * editing it.
     */
    public static ArrayList<SongPlay> playQueue = new ArrayList<>();
    public static SongPlay playingSong;
    /** song id -> download state: a percent above 0, -2 started, -1 waiting. Kept in queue order. */
    public static LinkedHashMap<Integer, Integer> downloadQueue = new LinkedHashMap<>();
    public static ArrayList<SongState> downloadedSongs = new ArrayList<>();
    public static ArrayList<SongPlay> recentSongs = new ArrayList<>();
    public static ArrayList<Song> usbSongQueue = new ArrayList<>();
    /** A Collection, so that remove(songId) removes the id, not a position. */
    public static Collection<Integer> favoriteSongs = new ArrayList<>();
    /** The box's version, from its reply to 66; until then the newest format SocketManager reads. */
    public static int versionCodeKaraBox = 63;
    /**
     * Set by the first ping reply after a disconnect, and cleared by onDisconnect.
     */
    public static boolean isConnectKaraBox;
    public static String mac;
    public static String publicIP;
    public static boolean isAppRunning;
    public static int volumeStep;
    public static int dbSongCount;
    public static int dbSingerCount;

    /** Whether a song of a source type (1 the song book, 2 YouTube, 3 USB) is in the play queue. */
    public static boolean isQueued(int type, int songId) {
        // Type and id must both match: the same id under another source type is a different song.
        for (SongPlay songPlay : playQueue) {
            if (songPlay.getType() == type && songPlay.getId() == songId) return true;
        }
        return false;
    }

    /**
     * Reads the box's reply to 104, a JSON array of "[id, name, ...]" array strings, into
     * usbSongQueue. The queue and the recent songs screens both ask, so the songs already read stay
     * and a song read again replaces the one with its id; a JSON error partway keeps the list as it
     * was.
     */
    public static void readUsbSongQueue(String data) throws JSONException {
        // Works on a copy and assigns it only at the end, so a JSONException partway leaves
        // usbSongQueue untouched.
        ArrayList<Song> queue = new ArrayList<>(usbSongQueue);
        JSONArray songs = new JSONArray(data);
        for (int i = 0; i < songs.length(); i++) {
            // Each element is a JSON array held as a string, so it is parsed a second time. For
            // example "[7,\"Abc\"]" gives id 7, name Abc.
            JSONArray row = new JSONArray(songs.getString(i));
            Song song = new Song();
            song.setName(row.getString(1));
            song.setId(row.getInt(0));
            // Walks backwards so a removal does not skip the next entry. Every older entry with
            // the id goes, so a song read again moves to the end.
            for (int j = queue.size() - 1; j >= 0; j--) {
                if (queue.get(j).getId() == song.getId()) queue.remove(j);
            }
            queue.add(song);
        }
        usbSongQueue = queue;
    }
}
