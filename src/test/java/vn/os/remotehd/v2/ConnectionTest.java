package vn.os.remotehd.v2;

import android.app.Dialog;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.dieukhien.ScanKaraokeBoxWifiActivity;
import vn.os.remotehd.v2.dialog.DialogAdminLogin;
import vn.os.remotehd.v2.manager.Discoverer;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.SocketCommand;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.stub.KaraokeBoxStub;
import vn.os.remotehd.v2.stub.SongBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends BoxTestSupport {
    /** The discovery stand-in's own network namespace, joined to this one by a veth pair. */
    private static final String NETNS = "kboxtest";

    @Test
    public void discoveryListsTheBoxAndTheRoomCodeConnects() throws Exception {
        // The responder and its namespace are set up before the try, so the finally block can
        // always remove them.
        Process responder = startDiscoveryResponder();
        try {
            // An empty stored address makes this a first start with no box yet chosen.
            App.getInstance().setIp("");
            Robolectric.buildActivity(MainActivity.class).setup();
            wifiGetsItsAddress();
            ScanKaraokeBoxWifiActivity scan = Robolectric.buildActivity(ScanKaraokeBoxWifiActivity.class).setup().get();
            // Runs the scan screen's posted work before the list is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ListView list = (ListView) scan.findViewById(R.id.lv_karaoke_box_wifi);
            waitFor(() -> list.getAdapter().getCount() == 1);

            // Clicking the single discovered row opens the room-code dialog.
            list.getAdapter().getView(0, null, list).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogAdminLogin);
            waitFor(() -> box.received.contains("59:"));
            Dialog codeDialog = ShadowDialog.getLatestDialog();
            ((EditText) codeDialog.findViewById(R.id.edt_password)).setText("999");
            // A wrong code must bring up the wrong-code toast and leave the dialog open for a
            // second try.
            codeDialog.findViewById(R.id.btn_alert_dialog_ok).performClick();
            waitFor(() -> scan.getString(R.string.wrong_connect_code).equals(ShadowToast.getTextOfLatestToast()));

            ((EditText) codeDialog.findViewById(R.id.edt_password)).setText(box.roomCode);
            codeDialog.findViewById(R.id.btn_alert_dialog_ok).performClick();
            waitFor(scan::isFinishing);
            assertEquals(box.roomCode, App.getInstance().getNetworkCode());
            assertEquals("127.0.0.1", App.getInstance().getIp());
            assertEquals("KBOX1", App.getInstance().getKaraBoxName());
        } finally {
            responder.destroy();
            responder.waitFor();
            // Deleting the namespace removes kbox1 inside it, and with it its veth peer kbox0.
            sh("ip netns del " + NETNS);
        }
    }

    @Test
    public void aFrameWithABodyOf32768BytesOrMoreDecodes() {
        // 40000 one-byte characters put the body past the 32768 the test names.
        char[] text = new char[40000];
        Arrays.fill(text, 'a');
        String body = new String(text);
        SocketCommand frame = new SocketCommand();
        // The frame is encoded by one SocketCommand and decoded by a fresh one, so nothing is
        // shared between them but the bytes.
        assertTrue(frame.decode(new SocketCommand((short) 16, 7, body).getData()));
        assertEquals(body, frame.getBody());
    }

    @Test
    public void discoveryFindsTheBoxOnceTheWifiHasItsAddress() throws Exception {
        Process responder = startDiscoveryResponder();
        try {
            ScanKaraokeBoxWifiActivity scan = Robolectric.buildActivity(ScanKaraokeBoxWifiActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(500); // the first discovery round goes while Wi-Fi has no address yet
            wifiGetsItsAddress();
            ListView list = (ListView) scan.findViewById(R.id.lv_karaoke_box_wifi);
            waitFor(() -> list.getAdapter().getCount() == 1);
        } finally {
            responder.destroy();
            responder.waitFor();
            sh("ip netns del " + NETNS);
        }
    }

    @Test
    public void discoveryStoppedAsItStartsEnds() throws Exception {
        // Discoverer gets the Robolectric Wi-Fi manager, which has no DHCP address set in this
        // test.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        Thread scan = new Thread(() -> {
            Discoverer.start(wifi, null);
            Discoverer.stop();
        });
        scan.start();
        // Start followed at once by stop must not leave the discovery thread blocked; 20 s is the
        // most it may take.
        scan.join(20000);
        assertFalse(scan.isAlive());
    }

    @Test
    public void selectingASongShowsTheBoxQueue() throws Exception {
        startConnectedMain();
        int songId = SongBook.SONGS.get(0).id;

        SocketManager.getInstance().sendRequestControlBox(RuntimeEnvironment.getApplication(), (short) 8, String.valueOf(songId));

        waitFor(() -> Global.playQueue.size() == 1);
        SongPlay queued = Global.playQueue.get(0);
        assertEquals(songId, queued.getId());
        // The box reports the queued entry back with type 1.
        assertEquals(1, queued.getType());
    }

    @Test
    public void framesArrivingInPiecesAreReadWhole() throws Exception {
        box.splitFrames = true;
        startConnectedMain();
        int songId = SongBook.SONGS.get(0).id;

        SocketManager.getInstance().sendRequestControlBox(RuntimeEnvironment.getApplication(), (short) 8, String.valueOf(songId));

        waitFor(() -> Global.playQueue.size() == 1);
        assertEquals(songId, Global.playQueue.get(0).getId());
    }

    @Test
    public void theBoxQueueAndPlayingSongShowOnConnecting() throws Exception {
        installSongBook();
        SongBook.Song first = SongBook.SONGS.get(0), second = SongBook.SONGS.get(1), playing = SongBook.SONGS.get(2);
        box.queue.add(new KaraokeBoxStub.Entry(1, first.id, first.name, first.singer.name, "", ""));
        box.queue.add(new KaraokeBoxStub.Entry(1, second.id, second.name, second.singer.name, "", ""));
        box.nowPlaying = new KaraokeBoxStub.Entry(1, playing.id, playing.name, playing.singer.name, "", "");
        box.playState = KaraokeBoxStub.PLAY_PLAYING;

        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_SELECTED);

        // Both sides go through lower, so case and queue-position prefixes don't affect the match.
        waitFor(() -> shownSongs(main).equals(lower(Arrays.asList(first.name, second.name))));
        assertEquals(playing.id, Global.playingSong.getId());
    }

    @Test
    public void firstConnectionTakesTheSongBookFromTheBox() throws Exception {
        // Robolectric's StatFs shadow reports these block counts for the cache directory, so the
        // free-space query there sees room.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 100000, 100000, 100000);
        // Overrides the 0 the base class sets, so connecting starts the first-run song book
        // download.
        App.getInstance().setIsFirstTimeOpenApp(1);
        startConnectedMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_data_first_content) != null);

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_dialog_ok).performClick();

        waitFor(() -> App.getInstance().getIsFirstTimeOpenApp() == 0);
        assertEquals(SongBook.SONGS.size(), new DbConnectionSongBook(RuntimeEnvironment.getApplication()).countSong());
    }

    /** Runs the box's discovery answer in a network namespace of its own, reached over 10.213.7.0/24. */
    private Process startDiscoveryResponder() throws Exception {
        // Clears a namespace left by an earlier run; sh ignores exit status, so this is harmless
        // when none exists.
        sh("ip netns del " + NETNS);
        sh("ip netns add " + NETNS);
        sh("ip link add kbox0 type veth peer name kbox1");
        sh("ip link set kbox1 netns " + NETNS);
        sh("ip addr add 10.213.7.1/24 dev kbox0");
        sh("ip link set kbox0 up");
        sh("ip netns exec " + NETNS + " ip addr add 10.213.7.2/24 dev kbox1");
        sh("ip netns exec " + NETNS + " ip link set kbox1 up");
        String classpath = new File("target/test-classes").getAbsolutePath() + File.pathSeparator + new File("target/classes").getAbsolutePath();
        return new ProcessBuilder("ip", "netns", "exec", NETNS, "java", "-cp", classpath,
                "vn.os.remotehd.v2.stub.KaraokeBoxStub", "KBOX1", "127.0.0.1", "AA11").start();
    }

    /** The tablet's Wi-Fi address on the stand-in's network, 10.213.7.1/24. */
    private static void wifiGetsItsAddress() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 10 | 213 << 8 | 7 << 16 | 1 << 24;
        dhcp.netmask = 0x00ffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    private static void sh(String command) throws Exception {
        // Splits on single spaces, so no argument may contain a space; output is discarded and the
        // exit code is not checked.
        new ProcessBuilder(command.split(" ")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }
}
