/*
 * Stand-in for the karaoke box (a device this machine lacks): a plain working replacement the
 * remote-control app can talk to in tests. It keeps the box's state in memory and computes every
 * reply from that state and the request (no canned answers):
 *
 *  - TCP control on 127.0.0.1:Constant.HOST_PORT, 8-byte little-endian frames both ways
 *    (see BoxFrame). Each connection is served on its own thread; pushes and keepalives go to the
 *    latest connection, replies go to the connection that asked.
 *  - HTTP on 127.0.0.1:Constant.HOST_PORT_SINGER_IMAGE: /database/data.db (the song book, see
 *    SongBook), /singer/<id>.jpg (a generated one-colour JPEG) and /services/ (the online search,
 *    see OnlineSearch).
 *  - main(): only the UDP discovery responder, for a test that runs it in its own network
 *    namespace.
 *
 * Wire formats the app's SocketManager does not pin down, chosen here as the plainest that fit
 * what SocketManager parses:
 *  - 36 (box Wi-Fi): request "1" = scan, reply "1|<list>" where <list> is a JSON array of rows
 *    ["ssid", signalQuality, encryption 0|1, connected 0|1, saved 0|1] (model.WifiAdmin's
 *    constructor order). Request "2|ssid|password" = connect, reply "2" (connected) or "5"
 *    (failed; unknown ssid or wrong password; an open or saved network needs no password).
 *    Request "3|ssid" = forget, reply "3" (forgotten) or "6" (not a saved network).
 *  - 73 (box Wi-Fi status): request "0", reply "0,<ssid of the connected network, or 0>".
 *  - 104 (USB song details): request "<id>,<id>,..." (1-based USB file positions), reply a JSON
 *    array of the texts of JSON arrays [id, name] for the ids that exist, in request order (the
 *    form the app's recent songs screens parse).
 *  - 15 (a box song the app sees in the queue): "<songId>" takes it out of the queue.
 *  - 18 (download queue changed, pushed on connect, after 100 and when a download ends):
 *    "<songId>|<progress>,<songId>|<progress>..." in queue order; an empty body means the queue
 *    is empty.
 *  - Downloads: while `downloading` is set and a connection exists, the song at the head of the
 *    download queue gains DOWNLOAD_STEP percent every PROGRESS_STEP_MS, pushed as 57
 *    "<songId>|<progress>"; at 100 it leaves the queue, becomes local in the song book, and 58
 *    "<songId>|1" and 18 are pushed. Unset (the default, as a box cut off from the music store),
 *    the queue holds still.
 *  - 31 (answer to each select, 8, of a song; sent after the queue push): from version 63
 *    [songId, sourceType, title, artist, author, fileName, requestId], from 46 the same without
 *    fileName, before 46 "sourceType,songId,requestId"; requestId is the select frame's, songId is
 *    0 and fileName the link id for an online entry.
 *  - 13 playState: 0 = stopped, 1 = playing; index is 0 while a song plays and -1 otherwise.
 *  - Cloud user row (76-78), positions as in model.CloudUser: 0 name, 1 master name (the
 *    account), 2 address, 3 phone, 4 account, 5 balance, 6 member count, 9 downloaded count
 *    (songs on the HDD), 10 expiry text; the other positions are "" or 0.
 */
package vn.os.remotehd.v2.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import vn.os.remotehd.v2.dieukhien.Constant;

public class KaraokeBoxStub {

    public static final int DEFAULT_VERSION_CODE = 66;

    public static final int TYPE_BOX = 1;
    public static final int TYPE_USB = 3;

    public static final int PLAY_STOPPED = 0;
    public static final int PLAY_PLAYING = 1;

    /** Length the stand-in gives every song it plays. */
    public static final int SONG_DURATION_MS = 240000;

    private static final int CMD_PING = 16;
    private static final int KEEPALIVE_MS = 1000;
    private static final int PROGRESS_STEP_MS = 300;
    private static final int DOWNLOAD_STEP = 20;
    private static final String LOOPBACK = "127.0.0.1";
    private static final Pattern SINGER_PATH = Pattern.compile("/singer/(\\d+)\\.jpg");

    /** An entry of the play queue, of the recent list, or the song now playing. */
    public static class Entry {
        public int type;
        public int id;
        public String title;
        public String artist;
        public String author;
        public String path;

        public Entry(int type, int id, String title, String artist, String author, String path) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.artist = artist;
            this.author = author;
            this.path = path;
        }

        /** Same song: same type and id, or for online entries (id 0) the same path. */
        public boolean sameSong(Entry other) {
            if (type != other.type) {
                return false;
            }
            return id != 0 ? id == other.id : path.equals(other.path);
        }

        @Override
        public String toString() {
            return "[" + type + "," + id + "," + title + "," + artist + "," + author + "," + path + "]";
        }
    }

    /** A Wi-Fi network the box sees; password is what the network accepts. */
    public static class WifiNetwork {
        public String ssid;
        public int signalQuality;
        public int encryption;
        public int connected;
        public int saved;
        public String password;

        public WifiNetwork(String ssid, int signalQuality, int encryption, int connected, int saved, String password) {
            this.ssid = ssid;
            this.signalQuality = signalQuality;
            this.encryption = encryption;
            this.connected = connected;
            this.saved = saved;
            this.password = password;
        }
    }

    // ---- state -------------------------------------------------------------------------------

    private final int versionCode;

    /** "cmd:body" of every frame received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public final List<Entry> queue = new CopyOnWriteArrayList<>();
    public volatile Entry nowPlaying;
    public volatile int playState = PLAY_STOPPED;
    private volatile long playStartedAt;
    public final List<Entry> recent = new CopyOnWriteArrayList<>();
    public final List<String> usbFiles = new CopyOnWriteArrayList<>(Arrays.asList(
            "Sinh Nhat Vui Ve.mp4", "Lien Khuc Mua Xuan.mkv", "Happy Band Live.avi"));
    /** songId -> download progress in percent, in queue order; guarded by this. */
    public final LinkedHashMap<Integer, Integer> downloadQueue = new LinkedHashMap<>();
    /** Whether the box downloads the head of downloadQueue (see the file header). */
    public volatile boolean downloading;
    /** While set, each frame goes out in two writes a moment apart, the first with part of the header. */
    public volatile boolean splitFrames;

    public volatile String adminPassword = "1234";
    public volatile String roomCode = "123";

    public volatile String announcement = "Chào mừng quý khách đến với phòng hát";
    public volatile int announcementSpeed = 5;
    public volatile int showRunningText = 1;
    public volatile int screenSaveTime = 60;
    public volatile int showSaveScreen = 1;
    public volatile int numberDownloadTogether = 2;
    public volatile int runSingerName = 1;

    public volatile String videoMode = "1080p";

    public volatile int soundHdmi = 1;
    public volatile int soundOptical = 0;
    public volatile int soundBalance = 1;
    public volatile int soundScoring = 1;
    public volatile int soundVocalSeparation = 0;
    public volatile int soundVolume = 80;
    public volatile int soundVolumeStep = 5;
    public volatile int soundAutoplayVolume = 60;
    public volatile int soundTimeUpVolume = 3;

    public volatile int qrShowOnTv = 1;
    public volatile int qrShowWifiPassword = 0;
    public volatile int qrDisplayTime = 30;

    public volatile int hotspotEnabled = 1;
    public volatile int hotspotBuildingMode = 0;
    public volatile String hotspotSsid = "KaraokeBox";
    public volatile String hotspotPassword = "12345678";
    public volatile String hotspotFixCode = "-1";

    public volatile int lanEnabled = 0;
    public volatile String lanPort = "8080";
    public volatile String lanIp1 = "192.168.1.10";
    public volatile String lanIp2 = "192.168.1.11";
    public volatile String lanIp3 = "192.168.1.12";
    public volatile String lanIp4 = "192.168.1.13";
    public volatile String lanIpBackup = "192.168.1.20";

    public volatile String musicStorePassword = "0000";
    public volatile int downloadViaLan = 1;

    public volatile String macServer = "00:1A:2B:3C:4D:5E";
    public volatile String barName = "Karaoke Hoa Mai";
    public volatile String roomName = "Phòng 1";

    public final List<Integer> autoplay = new CopyOnWriteArrayList<>();

    public volatile String cloudAccount = "demo";
    public volatile String cloudPassword = "demo1234";
    public volatile boolean cloudLoggedIn = false;
    public volatile boolean cloudActivated = false;
    public volatile String cloudName = "";
    public volatile String cloudAddress = "";
    public volatile String cloudPhone = "";
    public volatile int cloudBalance = 100;
    public volatile int cloudMemberCount = 1;

    public final List<WifiNetwork> wifiNetworks = new CopyOnWriteArrayList<>(Arrays.asList(
            new WifiNetwork("HoaMai-Office", 80, 1, 1, 1, "hoamai2020"),
            new WifiNetwork("Cafe-Free", 45, 0, 0, 0, ""),
            new WifiNetwork("Neighbour", 30, 1, 0, 0, "secret99")));

    public volatile String boxMac = "00:1A:2B:3C:4D:60";
    public volatile String hddName = "WD 1TB";

    /** The online search at /services/search.php, with its catalogue. */
    public final OnlineSearch online = new OnlineSearch();

    private volatile List<SongBook.Song> songBook = SongBook.SONGS;
    private byte[] songBookBytes;

    // ---- network -----------------------------------------------------------------------------

    private ServerSocket serverSocket;
    private Thread acceptThread;
    private HttpServer httpServer;
    private ScheduledExecutorService scheduler;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private volatile Connection latest;

    public KaraokeBoxStub() {
        this(DEFAULT_VERSION_CODE);
    }

    public KaraokeBoxStub(int versionCode) {
        this.versionCode = versionCode;
        for (SongBook.Song song : songBook) {
            if (song.local == 0) {
                downloadQueue.put(song.id, 0);
            }
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public List<SongBook.Song> getSongBook() {
        return songBook;
    }

    /** Replaces the songs served at /database/data.db (and looked up by id for 6/7/8). */
    public synchronized void setSongBook(List<SongBook.Song> songs) {
        songBook = Collections.unmodifiableList(new ArrayList<>(songs));
        songBookBytes = null;
    }

    // ---- lifecycle ---------------------------------------------------------------------------

    public synchronized void start() throws IOException {
        scheduler = Executors.newScheduledThreadPool(2, runnable -> daemon(runnable, "box-scheduler"));
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(LOOPBACK, Constant.HOST_PORT));
        acceptThread = daemon(this::acceptLoop, "box-accept");
        acceptThread.start();
        try {
            httpServer = startHttp();
        } catch (IOException e) {
            stop();
            throw e;
        }
        scheduler.scheduleAtFixedRate(this::sendKeepalive, KEEPALIVE_MS, KEEPALIVE_MS, TimeUnit.MILLISECONDS);
        scheduler.scheduleAtFixedRate(this::advanceDownload, PROGRESS_STEP_MS, PROGRESS_STEP_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        closeQuietly(serverSocket);
        serverSocket = null;
        // the port is free only once the accept under way has given it up
        try {
            if (acceptThread != null) acceptThread.join(10000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Connection connection : connections) {
            connection.close();
        }
        connections.clear();
        latest = null;
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    // ---- TCP ---------------------------------------------------------------------------------

    private void acceptLoop() {
        ServerSocket server = serverSocket;
        while (server != null && !server.isClosed()) {
            try {
                Socket socket = server.accept();
                Connection connection = new Connection(socket);
                connections.add(connection);
                latest = connection;
                daemon(connection, "box-connection").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void sendKeepalive() {
        Connection connection = latest;
        if (connection != null) {
            connection.send(CMD_PING, 0, "");
        }
    }

    /** One client connection: reads frames and answers them; frames are written whole unless splitFrames is set. */
    private final class Connection implements Runnable {
        private final Socket socket;
        private final OutputStream out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(int command, int requestId, String body) {
            try {
                byte[] frame = BoxFrame.encode(command, requestId, body);
                int first = splitFrames ? 3 : frame.length;
                out.write(frame, 0, first);
                out.flush();
                if (first < frame.length) {
                    Thread.sleep(20);
                    out.write(frame, first, frame.length - first);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        void reply(BoxFrame request, String body) {
            send(request.command, request.requestId, body);
        }

        @Override
        public void run() {
            synchronized (KaraokeBoxStub.this) {
                pushQueueAndPlayback(this);
                send(18, 0, downloadQueueBody());
            }
            try {
                InputStream in = socket.getInputStream();
                BoxFrame frame;
                while ((frame = BoxFrame.read(in)) != null) {
                    handle(this, frame);
                }
            } catch (IOException e) {
                // connection gone
            } finally {
                close();
                connections.remove(this);
            }
        }

        void close() {
            closeQuietly(socket);
        }
    }

    private void handle(Connection connection, BoxFrame frame) {
        received.add(frame.command + ":" + frame.body);
        synchronized (this) {
            try {
                dispatch(connection, frame);
            } catch (RuntimeException malformed) {
                // a request the stand-in cannot read is only logged
            }
        }
    }

    private void dispatch(Connection c, BoxFrame f) {
        String body = f.body;
        switch (f.command) {
            case CMD_PING: c.reply(f, ""); break;
            case 6: changed(priority(body)); break;
            case 7: changed(playNow(body)); break;
            case 8: select(c, f); break;
            case 15: changed(deselect(body)); break;
            case 100: removeDownload(body); break;
            case 101: c.reply(f, usbPage(body)); break;
            case 102: changed(usbAction(body)); break;
            case 104: c.reply(f, usbDetails(body)); break;
            case 105: c.reply(f, queueBody(recent)); break;
            case 54: c.reply(f, body.equals(roomCode) ? "1" : "0"); break;
            case 59: c.reply(f, ""); break;
            case 66: c.reply(f, systemInfo()); break;
            case 36: c.reply(f, wifi(body)); break;
            case 73: wifiStatus(c, f); break;
            case 46: sequence(c, f, downloadDbProgress(songBook.size(), "song database")); break;
            case 47: sequence(c, f, downloadDbProgress(autoplay.size(), "user database")); break;
            case 61: sequence(c, f, softwareUpdateProgress()); break;
            case 62: sequence(c, f, cloudUpdateProgress()); break;
            case 63: sequence(c, f, usbUpdateProgress()); break;
            case 64: sequence(c, f, scanHddProgress()); break;
            default: dispatchAdmin(c, f); break;
        }
    }

    private void dispatchAdmin(Connection c, BoxFrame f) {
        String body = f.body;
        switch (f.command) {
            case 20: c.reply(f, body.equals(adminPassword) ? "1" : "0"); break;
            case 21: c.reply(f, setAdminPassword(body)); break;
            case 24: c.reply(f, setAnnouncement(body)); break;
            case 25: c.reply(f, announcement); break;
            case 26: c.reply(f, setVideoMode(body)); break;
            case 27: c.reply(f, videoMode); break;
            case 28: c.reply(f, join(autoplay, "|")); break;
            case 29: c.reply(f, addAutoplay(body)); break;
            case 30: c.reply(f, removeAutoplay(body)); break;
            case 35: c.reply(f, barInfo(body)); break;
            case 40: deleteSongFromHdd(body); break;
            case 41: c.reply(f, lanServer(body)); break;
            case 69: c.reply(f, soundSettings()); break;
            case 70: c.reply(f, setSoundSettings(body)); break;
            case 71: c.reply(f, announcementSettings(body)); break;
            case 74: c.reply(f, musicStore(body)); break;
            case 75: c.reply(f, qrSettings(body)); break;
            case 76: c.reply(f, cloudState()); break;
            case 77: c.reply(f, cloudLogin(body)); break;
            case 78: c.reply(f, cloudActivate(body)); break;
            case 79: c.reply(f, cloudLogout()); break;
            case 86: c.reply(f, hotspot(body)); break;
            default: break; // 38, 50, 51, 53 and anything else: only logged
        }
    }

    // ---- pushes ------------------------------------------------------------------------------

    private void changed(boolean changed) {
        if (changed) {
            pushQueueAndPlayback();
        }
    }

    /** Sends the queue (14) and the playback state (13) to the latest connection. */
    public synchronized void pushQueueAndPlayback() {
        Connection connection = latest;
        if (connection != null) {
            pushQueueAndPlayback(connection);
        }
    }

    private void pushQueueAndPlayback(Connection connection) {
        connection.send(14, Constant.REQUEST_CODE_PLAYLIST_CHANGED, queueBody(queue));
        connection.send(13, 0, playbackBody());
    }

    /** Sends each body as a frame of the request's command, PROGRESS_STEP_MS apart. */
    private void sequence(Connection connection, BoxFrame request, List<String> bodies) {
        for (int i = 0; i < bodies.size(); i++) {
            String body = bodies.get(i);
            scheduler.schedule(() -> connection.reply(request, body), (long) (i + 1) * PROGRESS_STEP_MS, TimeUnit.MILLISECONDS);
        }
    }

    // ---- queue and playback formats ----------------------------------------------------------

    /** The queue in the box version's format (also used for the recent list, 105). */
    String queueBody(List<Entry> entries) {
        if (versionCode >= 46) {
            List<Object> rows = new ArrayList<>();
            for (Entry entry : entries) {
                rows.add(row(entry));
            }
            return BoxJson.array(rows);
        }
        List<String> items = new ArrayList<>();
        for (Entry entry : entries) {
            items.add(entry.id + "-" + entry.type);
        }
        return join(items, ",");
    }

    /** [type, id, title, artist, author, path] from version 63, without path from 46. */
    private List<Object> row(Entry entry) {
        List<Object> row = new ArrayList<>(Arrays.<Object>asList(entry.type, entry.id, entry.title, entry.artist, entry.author));
        if (versionCode >= 63) {
            row.add(entry.path);
        }
        return row;
    }

    String playbackBody() {
        Entry playing = nowPlaying;
        int index = playing == null ? -1 : 0;
        int duration = playing == null ? 0 : SONG_DURATION_MS;
        int position = playing == null || playState != PLAY_PLAYING ? 0
                : (int) Math.min(duration, System.currentTimeMillis() - playStartedAt);
        if (versionCode >= 46) {
            Object song = playing == null ? Collections.emptyList() : row(playing);
            return BoxJson.array(playState, index, duration, position, song);
        }
        String head = playState + "," + index + "," + duration + "," + position;
        return playing == null ? head + ",0" : head + "," + playing.id + "," + playing.type;
    }

    // ---- play queue commands -----------------------------------------------------------------

    /**
     * 8: "<songId>" toggles a box song; a JSON row [type, 0, title, link, id2, artist] adds an
     * online entry. The queue is pushed if it changed, then the select is answered with 31.
     */
    private void select(Connection c, BoxFrame f) {
        Entry entry;
        if (isJson(f.body)) {
            List<String> row = BoxJson.strings(f.body);
            entry = new Entry(Integer.parseInt(row.get(0)), Integer.parseInt(row.get(1)), str(row, 2), str(row, 5), "", str(row, 4));
            changed(indexOf(entry) < 0 && queue.add(entry));
        } else {
            entry = boxEntry(Integer.parseInt(f.body.trim()));
            changed(toggle(entry));
        }
        if (entry != null) {
            c.send(31, f.requestId, selectStateBody(entry, f.requestId));
        }
    }

    /** 31 in the box version's format (see the file header). */
    private String selectStateBody(Entry entry, int requestId) {
        if (versionCode >= 63) {
            return BoxJson.array(entry.id, entry.type, entry.title, entry.artist, entry.author, entry.path, requestId);
        }
        if (versionCode >= 46) {
            return BoxJson.array(entry.id, entry.type, entry.title, entry.artist, entry.author, requestId);
        }
        return entry.type + "," + entry.id + "," + requestId;
    }

    /** 15: "<songId>", a box song the app sees in the queue, leaves it. */
    private boolean deselect(String body) {
        Entry entry = boxEntry(Integer.parseInt(body.trim()));
        return entry != null && indexOf(entry) >= 0 && toggle(entry);
    }

    private boolean toggle(Entry entry) {
        if (entry == null) {
            return false;
        }
        int index = indexOf(entry);
        if (index >= 0) {
            queue.remove(index);
        } else {
            queue.add(entry);
        }
        return true;
    }

    /** 6: "<songId>" or [type, id, name, link, id2, singer] goes to the front of the queue. */
    private boolean priority(String body) {
        return moveToFront(isJson(body) ? entryFromRow(body) : boxEntry(Integer.parseInt(body.trim())));
    }

    private boolean moveToFront(Entry entry) {
        if (entry == null) {
            return false;
        }
        int index = indexOf(entry);
        Entry moved = index >= 0 ? queue.remove(index) : entry;
        queue.add(0, moved);
        return true;
    }

    /** 7: "<songId>" or [type, id, title, link, id2] starts playing now and leaves the queue. */
    private boolean playNow(String body) {
        return play(isJson(body) ? entryFromRow(body) : boxEntry(Integer.parseInt(body.trim())));
    }

    private boolean play(Entry entry) {
        if (entry == null) {
            return false;
        }
        int index = indexOf(entry);
        Entry playing = index >= 0 ? queue.remove(index) : entry;
        nowPlaying = playing;
        playState = PLAY_PLAYING;
        playStartedAt = System.currentTimeMillis();
        addRecent(playing);
        return true;
    }

    private void addRecent(Entry entry) {
        for (Entry old : recent) {
            if (old.sameSong(entry)) {
                recent.remove(old);
            }
        }
        recent.add(0, entry);
    }

    /** 102: "1,<i>" select, "2,<i>" priority, "3,<i>" play now; i = 1-based USB file position. */
    private boolean usbAction(String body) {
        String[] parts = body.split(",");
        Entry entry = usbEntry(Integer.parseInt(parts[1].trim()));
        switch (parts[0].trim()) {
            case "1": return toggle(entry);
            case "2": return moveToFront(entry);
            case "3": return play(entry);
            default: return false;
        }
    }

    private int indexOf(Entry entry) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).sameSong(entry)) {
                return i;
            }
        }
        return -1;
    }

    /** A song of the song book as a queue entry; null if the box has no such song. */
    private Entry boxEntry(int songId) {
        SongBook.Song song = findSong(songId);
        if (song == null) {
            return null;
        }
        return new Entry(TYPE_BOX, song.id, song.name, song.singer.name, song.author, "");
    }

    private SongBook.Song findSong(int songId) {
        for (SongBook.Song song : songBook) {
            if (song.id == songId) {
                return song;
            }
        }
        return null;
    }

    private Entry usbEntry(int position) {
        if (position < 1 || position > usbFiles.size()) {
            return null;
        }
        String name = usbFiles.get(position - 1);
        return new Entry(TYPE_USB, position, name, "", "", name);
    }

    /** A JSON row [type, id, name, link, id2, singer]; box and USB songs are taken from the box. */
    private Entry entryFromRow(String body) {
        List<String> row = BoxJson.strings(body);
        int type = Integer.parseInt(row.get(0));
        int id = Integer.parseInt(row.get(1));
        if (type == TYPE_BOX) {
            return boxEntry(id);
        }
        if (type == TYPE_USB) {
            return usbEntry(id);
        }
        return new Entry(type, id, str(row, 2), str(row, 5), "", str(row, 4));
    }

    // ---- downloads and USB -------------------------------------------------------------------

    /** 100 "<songId>": leaves the download queue; pushes 18, then 14 and 13. */
    private void removeDownload(String body) {
        if (downloadQueue.remove(Integer.parseInt(body.trim())) == null) {
            return;
        }
        Connection connection = latest;
        if (connection != null) {
            connection.send(18, 0, downloadQueueBody());
        }
        pushQueueAndPlayback();
    }

    /** Runs every PROGRESS_STEP_MS: moves the head of the download queue on (see the file header). */
    private synchronized void advanceDownload() {
        Connection connection = latest;
        if (!downloading || connection == null || downloadQueue.isEmpty()) {
            return;
        }
        int songId = downloadQueue.keySet().iterator().next();
        int progress = Math.min(100, downloadQueue.get(songId) + DOWNLOAD_STEP);
        downloadQueue.put(songId, progress);
        connection.send(57, 0, songId + "|" + progress);
        if (progress == 100) {
            downloadQueue.remove(songId);
            setLocal(songId, 1);
            connection.send(58, 0, songId + "|1");
            connection.send(18, 0, downloadQueueBody());
        }
    }

    private String downloadQueueBody() {
        List<String> items = new ArrayList<>();
        for (Map.Entry<Integer, Integer> item : downloadQueue.entrySet()) {
            items.add(item.getKey() + "|" + item.getValue());
        }
        return join(items, ",");
    }

    /** 101 "<offset>,<limit>" -> "<count>:<total>:<count>:<name>:<name>..." */
    private String usbPage(String body) {
        String[] parts = body.split(",");
        int offset = Math.max(0, Integer.parseInt(parts[0].trim()));
        int limit = Math.max(0, Integer.parseInt(parts[1].trim()));
        int total = usbFiles.size();
        List<String> names = usbFiles.subList(Math.min(offset, total), Math.min(total, offset + limit));
        StringBuilder reply = new StringBuilder(names.size() + ":" + total + ":" + names.size());
        for (String name : names) {
            reply.append(':').append(name);
        }
        return reply.toString();
    }

    /**
     * 104 "<id>,<id>" -> a JSON array holding, for each USB position that exists, the text of a
     * JSON array [id, name], as the recent songs screens read it.
     */
    private String usbDetails(String body) {
        List<String> items = new ArrayList<>();
        for (String id : body.split(",")) {
            Entry entry = usbEntry(Integer.parseInt(id.trim()));
            if (entry != null) {
                items.add(BoxJson.array(entry.id, entry.title));
            }
        }
        return BoxJson.array(items);
    }

    // ---- admin: password, announcement, video, autoplay ----------------------------------------

    private String setAdminPassword(String body) {
        if (body.isEmpty()) {
            return "0";
        }
        adminPassword = body;
        return "1";
    }

    private String setAnnouncement(String body) {
        if (body.trim().isEmpty()) {
            return "0";
        }
        announcement = body;
        return "1";
    }

    private String setVideoMode(String body) {
        if (!Arrays.asList("720p", "av", "1080i", "1080p").contains(body)) {
            return "0";
        }
        videoMode = body;
        return "1";
    }

    private String addAutoplay(String body) {
        int songId = Integer.parseInt(body.trim());
        if (findSong(songId) == null) {
            return "0";
        }
        if (!autoplay.contains(songId)) {
            autoplay.add(songId);
        }
        return "1";
    }

    private String removeAutoplay(String body) {
        autoplay.remove(Integer.valueOf(Integer.parseInt(body.trim())));
        return "1";
    }

    /** 40 "<songId>": the song file leaves the HDD, so the song book marks it local 0. */
    private void deleteSongFromHdd(String body) {
        setLocal(Integer.parseInt(body.trim()), 0);
    }

    /** Marks a song of the song book local (1, on the HDD) or not (0). */
    private void setLocal(int songId, int local) {
        List<SongBook.Song> songs = new ArrayList<>(songBook);
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).id == songId) {
                songs.set(i, songs.get(i).withLocal(local));
                setSongBook(songs);
                return;
            }
        }
    }

    // ---- admin: settings ---------------------------------------------------------------------

    /** 35 "1" -> "1,<macServer>,<barName>,<roomName>"; "2,mac,bar,room" stores -> "2,1" or "2,0". */
    private String barInfo(String body) {
        String[] parts = body.split(",", -1);
        if (parts[0].equals("2")) {
            if (parts.length != 4 || hasEmpty(parts)) {
                return "2,0";
            }
            macServer = parts[1];
            barName = parts[2];
            roomName = parts[3];
            return "2,1";
        }
        return "1," + macServer + "," + barName + "," + roomName;
    }

    /** 41 "1" -> "1,enable,port,ip1..ip4,backup"; "2,e,port,ip1..ip4,backup" stores, answers "2,<ok>,...". */
    private String lanServer(String body) {
        String[] parts = body.split(",", -1);
        if (parts[0].equals("2")) {
            boolean ok = parts.length == 8 && !hasEmpty(parts) && isInt(parts[1]);
            if (ok) {
                lanEnabled = Integer.parseInt(parts[1]) > 0 ? 1 : 0;
                lanPort = parts[2];
                lanIp1 = parts[3];
                lanIp2 = parts[4];
                lanIp3 = parts[5];
                lanIp4 = parts[6];
                lanIpBackup = parts[7];
            }
            return "2," + (ok ? 1 : 0) + "," + lanFields();
        }
        return "1," + lanEnabled + "," + lanFields();
    }

    private String lanFields() {
        return lanPort + "," + lanIp1 + "," + lanIp2 + "," + lanIp3 + "," + lanIp4 + "," + lanIpBackup;
    }

    private String soundSettings() {
        return soundHdmi + "," + soundOptical + "," + soundBalance + "," + soundScoring + ","
                + soundVocalSeparation + "," + soundVolume + "," + soundVolumeStep + ","
                + soundAutoplayVolume + "," + soundTimeUpVolume;
    }

    /** 70 "hdmi,optical,balance,scoring,vocalSep,volume,step,autoplayVolume,timeUp" -> "1" or "0". */
    private String setSoundSettings(String body) {
        int[] v = ints(body, 9);
        if (v == null || !Arrays.asList(0, 3, 5).contains(v[8])) {
            return "0";
        }
        soundHdmi = v[0];
        soundOptical = v[1];
        soundBalance = v[2];
        soundScoring = v[3];
        soundVocalSeparation = v[4];
        soundVolume = v[5];
        soundVolumeStep = v[6];
        soundAutoplayVolume = v[7];
        soundTimeUpVolume = v[8];
        return "1";
    }

    /** 71 "" -> "0,<6 values>"; 71 "speed,showText,saveTime,showSave,downloads,runSinger" -> "1,1" or "1,0". */
    private String announcementSettings(String body) {
        if (body.isEmpty()) {
            return "0," + announcementSpeed + "," + showRunningText + "," + screenSaveTime + ","
                    + showSaveScreen + "," + numberDownloadTogether + "," + runSingerName;
        }
        int[] v = ints(body, 6);
        if (v == null) {
            return "1,0";
        }
        announcementSpeed = v[0];
        showRunningText = v[1];
        screenSaveTime = v[2];
        showSaveScreen = v[3];
        numberDownloadTogether = v[4];
        runSingerName = v[5];
        return "1,1";
    }

    /** 74 "" -> "0,<password>,<viaLan>"; 74 "pppp,v" -> "1,1" or "1,0". */
    private String musicStore(String body) {
        if (body.isEmpty()) {
            return "0," + musicStorePassword + "," + downloadViaLan;
        }
        String[] parts = body.split(",", -1);
        if (parts.length != 2 || parts[0].length() != 4 || !isInt(parts[1])) {
            return "1,0";
        }
        musicStorePassword = parts[0];
        downloadViaLan = Integer.parseInt(parts[1]) == 1 ? 1 : 0;
        return "1,1";
    }

    /** 75 "1" -> "1,q,w,t"; "2,q,w,t" stores -> "2,q,w,t", or "3,<stored q,w,t>" when not all ints. */
    private String qrSettings(String body) {
        if (body.startsWith("2,")) {
            int[] v = ints(body.substring(2), 3);
            if (v == null) {
                return "3," + qrShowOnTv + "," + qrShowWifiPassword + "," + qrDisplayTime;
            }
            qrShowOnTv = v[0];
            qrShowWifiPassword = v[1];
            qrDisplayTime = v[2];
            return "2," + qrShowOnTv + "," + qrShowWifiPassword + "," + qrDisplayTime;
        }
        return "1," + qrShowOnTv + "," + qrShowWifiPassword + "," + qrDisplayTime;
    }

    /** 86 "" -> [0,on,building,ssid,pass,code]; 86 [-1,building,ssid,pass,code] -> [1,1] or [1,0]. */
    private String hotspot(String body) {
        if (body.isEmpty()) {
            return BoxJson.array(0, hotspotEnabled, hotspotBuildingMode, hotspotSsid, hotspotPassword, hotspotFixCode);
        }
        List<String> request = BoxJson.strings(body);
        String ssid = str(request, 2);
        String password = str(request, 3);
        String code = str(request, 4);
        boolean ok = !ssid.isEmpty() && password.matches("\\d{8}") && (code.equals("-1") || code.matches("\\d{3}"));
        if (ok) {
            hotspotBuildingMode = str(request, 1).equals("1") ? 1 : 0;
            hotspotSsid = ssid;
            hotspotPassword = password;
            hotspotFixCode = code;
        }
        return BoxJson.array(1, ok ? 1 : 0);
    }

    /** 66 -> "versionName|versionCode|releaseDate|hdd|mac|dbVersion|datetime|timezone". */
    private String systemInfo() {
        int onHdd = 0;
        for (SongBook.Song song : songBook) {
            onHdd += song.local;
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return versionName() + "|" + versionCode + "|2020-06-01|" + hddName + " (" + onHdd + " songs)|"
                + boxMac + "|1|" + now + "|" + TimeZone.getDefault().getID();
    }

    private String versionName() {
        return "1.0." + versionCode;
    }

    // ---- admin: progress sequences -----------------------------------------------------------

    /** 46/47: "<done>|<total>|<message>" at the start, half way and the end. */
    private static List<String> downloadDbProgress(int total, String what) {
        return Arrays.asList(
                "0|" + total + "|Downloading the " + what,
                (total / 2) + "|" + total + "|Downloading the " + what,
                total + "|" + total + "|Downloaded the " + what + ": " + total + " rows");
    }

    /** 61: "step|status|msg", ending in step 3 status 3 (finished). */
    private List<String> softwareUpdateProgress() {
        return Arrays.asList(
                "1|0|Downloading the box software",
                "2|0|Installing the box software",
                "3|3|Box software " + versionName() + " installed");
    }

    /** 62: as 61; step 3 status 3 makes the app offer the song book sync. */
    private List<String> cloudUpdateProgress() {
        int missing = 0;
        for (SongBook.Song song : songBook) {
            missing += song.local == 0 ? 1 : 0;
        }
        return Arrays.asList(
                "1|0|Connecting to the music cloud",
                "2|0|Checking " + songBook.size() + " songs, " + missing + " not on the HDD",
                "3|3|Cloud update finished");
    }

    /** 63: "0" start, "2|<msg>" per USB file, "1" end. */
    private List<String> usbUpdateProgress() {
        List<String> bodies = new ArrayList<>();
        bodies.add("0");
        for (String file : usbFiles) {
            bodies.add("2|Copying " + file);
        }
        bodies.add("1");
        return bodies;
    }

    /** 64: "status|msg|current|total": 0 start, 1 progress, 2 done; total = songs on the HDD. */
    private List<String> scanHddProgress() {
        int total = 0;
        for (SongBook.Song song : songBook) {
            total += song.local;
        }
        return Arrays.asList(
                "0|Scanning the HDD|0|" + total,
                "1|Scanning the HDD|" + (total / 2) + "|" + total,
                "2|Scan finished|" + total + "|" + total);
    }

    // ---- admin: cloud ------------------------------------------------------------------------

    /** 76 -> [0,"OK",user] when logged in and activated, [2,msg] when not activated, [1,msg] when logged out. */
    private String cloudState() {
        if (!cloudLoggedIn) {
            return cloudReply(1, "Please log in to the cloud");
        }
        if (!cloudActivated) {
            return cloudReply(2, "Please activate this box");
        }
        return cloudUserReply();
    }

    /** 77 [account, password]. */
    private String cloudLogin(String body) {
        List<String> request = BoxJson.strings(body);
        if (!str(request, 0).equals(cloudAccount) || !str(request, 1).equals(cloudPassword)) {
            return cloudReply(1, "Wrong account or password");
        }
        cloudLoggedIn = true;
        return cloudState();
    }

    /** 78 [name, address, phone]. */
    private String cloudActivate(String body) {
        if (!cloudLoggedIn) {
            return cloudReply(1, "Please log in to the cloud");
        }
        List<String> request = BoxJson.strings(body);
        String name = str(request, 0);
        String address = str(request, 1);
        String phone = str(request, 2);
        if (name.isEmpty() || address.isEmpty() || phone.isEmpty()) {
            return cloudReply(2, "Name, address and phone are required");
        }
        cloudName = name;
        cloudAddress = address;
        cloudPhone = phone;
        cloudActivated = true;
        return cloudUserReply();
    }

    /** 79 -> [0,"Logged out"]. */
    private String cloudLogout() {
        cloudLoggedIn = false;
        return cloudReply(0, "Logged out");
    }

    private static String cloudReply(int code, String message) {
        return BoxJson.array(code, message);
    }

    private String cloudUserReply() {
        int onHdd = 0;
        for (SongBook.Song song : songBook) {
            onHdd += song.local;
        }
        List<Object> user = Arrays.<Object>asList(cloudName, cloudAccount, cloudAddress, cloudPhone, cloudAccount,
                cloudBalance, cloudMemberCount, "", "", onHdd, "12 months", "", "", 0, "", "", "", "");
        return BoxJson.array(0, "OK", user);
    }

    // ---- admin: box Wi-Fi --------------------------------------------------------------------

    /** 36: "1" scan, "2|ssid|password" connect, "3|ssid" forget (see the file header). */
    private String wifi(String body) {
        String[] parts = body.split("\\|", -1);
        switch (parts[0]) {
            case "1": return "1|" + wifiList();
            case "2": return connectWifi(parts[1], parts.length > 2 ? parts[2] : "") ? "2" : "5";
            case "3": return forgetWifi(parts[1]) ? "3" : "6";
            default: throw new IllegalArgumentException("36 " + body);
        }
    }

    private String wifiList() {
        List<Object> rows = new ArrayList<>();
        for (WifiNetwork network : wifiNetworks) {
            rows.add(Arrays.<Object>asList(network.ssid, network.signalQuality, network.encryption,
                    network.connected, network.saved));
        }
        return BoxJson.array(rows);
    }

    private boolean connectWifi(String ssid, String password) {
        WifiNetwork network = findWifi(ssid);
        boolean accepted = network != null && (network.encryption == 0
                || (network.saved == 1 && password.isEmpty()) || password.equals(network.password));
        if (!accepted) {
            return false;
        }
        for (WifiNetwork other : wifiNetworks) {
            other.connected = 0;
        }
        network.connected = 1;
        network.saved = 1;
        return true;
    }

    private boolean forgetWifi(String ssid) {
        WifiNetwork network = findWifi(ssid);
        if (network == null || network.saved == 0) {
            return false;
        }
        network.saved = 0;
        network.connected = 0;
        return true;
    }

    private WifiNetwork findWifi(String ssid) {
        for (WifiNetwork network : wifiNetworks) {
            if (network.ssid.equals(ssid)) {
                return network;
            }
        }
        return null;
    }

    /** 73 "0" -> "0,<connected ssid or 0>"; other bodies are only logged. */
    private void wifiStatus(Connection connection, BoxFrame request) {
        if (!request.body.equals("0")) {
            return;
        }
        String ssid = "0";
        for (WifiNetwork network : wifiNetworks) {
            if (network.connected == 1) {
                ssid = network.ssid;
            }
        }
        connection.reply(request, "0," + ssid);
    }

    // ---- small helpers -----------------------------------------------------------------------

    private static boolean isJson(String body) {
        return body.trim().startsWith("[");
    }

    /** Element i of a parsed JSON array; "" when missing. */
    private static String str(List<String> array, int i) {
        return i < array.size() ? array.get(i) : "";
    }

    private static String join(List<?> items, String separator) {
        StringBuilder joined = new StringBuilder();
        for (Object item : items) {
            if (joined.length() > 0) {
                joined.append(separator);
            }
            joined.append(item);
        }
        return joined.toString();
    }

    private static boolean hasEmpty(String[] parts) {
        for (String part : parts) {
            if (part.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInt(String text) {
        return text.trim().matches("-?\\d+");
    }

    /** Exactly count comma-separated ints, or null. */
    private static int[] ints(String body, int count) {
        String[] parts = body.split(",", -1);
        if (parts.length != count) {
            return null;
        }
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            if (!isInt(parts[i])) {
                return null;
            }
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private HttpServer startHttp() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(LOOPBACK, Constant.HOST_PORT_SINGER_IMAGE), 0);
        server.createContext("/database/", this::serveSongBook);
        server.createContext("/singer/", this::serveSingerImage);
        server.createContext("/services/", online::handle);
        server.start();
        return server;
    }

    private void serveSongBook(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/database/data.db")) {
            sendNotFound(exchange);
            return;
        }
        send(exchange, "application/octet-stream", songBookBytes());
    }

    /** The song book file, built on the first request (it needs Android's SQLite). */
    private synchronized byte[] songBookBytes() throws IOException {
        if (songBookBytes == null) {
            songBookBytes = SongBook.build(songBook);
        }
        return songBookBytes;
    }

    private void serveSingerImage(HttpExchange exchange) throws IOException {
        Matcher matcher = SINGER_PATH.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches()) {
            sendNotFound(exchange);
            return;
        }
        send(exchange, "image/jpeg", placeholderJpeg(Long.parseLong(matcher.group(1))));
    }

    /** A 64x64 JPEG of one colour derived from the picture id. */
    static byte[] placeholderJpeg(long id) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color((int) ((id * 2654435761L) & 0xffffff)));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void sendNotFound(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }

    // ---- UDP discovery responder (plain JVM, no Android) --------------------------------------

    /**
     * Runs only the UDP discovery responder until killed: args "<boxName> <boxIp> <boxId>".
     * Every command-16 frame received on UDP Constant.HOST_PORT is answered with a frame
     * cmd 16, rId 0, body "<boxName>-<boxIp>-<boxId>" sent back to the sender's address and port.
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: KaraokeBoxStub <boxName> <boxIp> <boxId>");
            System.exit(2);
        }
        runDiscoveryResponder(args[0], args[1], args[2]);
    }

    static void runDiscoveryResponder(String boxName, String boxIp, String boxId) throws IOException {
        byte[] reply = BoxFrame.encode(CMD_PING, 0, boxName + "-" + boxIp + "-" + boxId);
        try (DatagramSocket socket = new DatagramSocket(null)) {
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            socket.bind(new InetSocketAddress(Constant.HOST_PORT));
            Set<InetAddress> ownAddresses = localAddresses();
            System.out.println("discovery responder listening on UDP " + socket.getLocalPort());
            System.out.flush();
            byte[] buffer = new byte[1024];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                boolean own = ownAddresses.contains(packet.getAddress()) && packet.getPort() == socket.getLocalPort();
                BoxFrame frame = BoxFrame.decode(packet.getData(), packet.getLength());
                if (!own && frame != null && frame.command == CMD_PING) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            }
        }
    }

    private static Set<InetAddress> localAddresses() throws IOException {
        Set<InetAddress> addresses = new HashSet<>();
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            addresses.addAll(Collections.list(networkInterface.getInetAddresses()));
        }
        return addresses;
    }
}
