/*
 * Drives the online music screens of MainActivity at a 411 by 891 dp portrait size: YouTube,
 * SoundCloud and MixCloud searches are answered from the connected box object's online data, and
 * ApiManager.host points at a local TrackingServer started before and stopped after each test.
 * Tests open a source through openSource, search or tap rows, then poll the screen, the box's
 * queue and request log, Global.playQueue, ShadowMediaPlayer states or toasts. Expected lists are
 * rebuilt from box.online with OnlineSearch.matches, so they follow the data that object holds.
 * The helpers at the end read rows and icons from the content view and run the main looper in real
 * time so socket and HTTP replies can arrive.
 */
package vn.os.remotehd.v2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import vn.os.remotehd.v2.api.ApiManager;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.model.AppConfig;
import vn.os.remotehd.v2.model.Youtube;
import vn.os.remotehd.v2.sm.libs.GsonHelper;
import vn.os.remotehd.v2.stub.OnlineSearch;
import vn.os.remotehd.v2.stub.TrackingServer;
import vn.os.remotehd.v2.vertical.fragment.OnlineMusicFragment;
import vn.os.remotehd.v2.view.EndlessGridView;
import vn.os.remotehd.v2.youtube.IApiCallBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The online music screens in portrait. The app has no internet here, so each search goes to the
 * box stand-in's search.php; tracking reports go to a stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class OnlineMusicTest extends BoxTestSupport {
    /**
     * A new server per test, so reports from one test never count in another.
     */
    private TrackingServer tracking;

    @Before
    public void startTracking() throws Exception {
        tracking = new TrackingServer();
        tracking.start();
        // ApiManager.host is static; setting it here before each test also undoes a test that
        // points it elsewhere.
        ApiManager.host = tracking.address();
    }

    @After
    public void stopTracking() {
        tracking.stop();
    }

    @Test
    public void aYouTubeSearchListsTheBoxResultsAndATapQueuesTheVideo() throws Exception {
        MainActivity main = startConnectedMain();
        openSource(main, "Youtube");
        // The first search is the default tag; live broadcasts are left out.
        List<String> karaoke = box.online.videos.stream()
                .filter(v -> OnlineSearch.matches("karaoke", v.title, v.channel) && v.live.equals("none"))
                .map(v -> lower(v.title)).collect(Collectors.toList());
        // equals also checks order, so the grid must show the matching videos in the box's order.
        waitFor(() -> shown(main, R.id.tv_name).equals(karaoke));

        search(main, "bolero");
        waitFor(() -> shown(main, R.id.tv_name).equals(lower(java.util.Arrays.asList("Bolero hay nhất - Liên khúc trữ tình"))));
        // The fifth video is the one bolero result expected above, so the first tile is that
        // video.
        OnlineSearch.Video video = box.online.videos.get(4);
        GridView grid = (GridView) content(main).findViewById(R.id.gridview);
        grid.getChildAt(0).performClick();
        // The tap must queue an entry of type 2 with the video's id in both the box and the app,
        // and mark the tile as selected.
        waitFor(() -> queued(2, video.id) && grid.getChildAt(0).findViewById(R.id.imv_selected_state).isShown());
        assertEquals(video.title, box.queue.get(0).title);
        // YouTube entries reach the box with "YOUTUBE" as their artist, not the channel.
        assertEquals("YOUTUBE", box.queue.get(0).artist);

        openTab(main, MainActivity.TAG_SELECTED);
        waitFor(() -> shownSongs(main).contains(lower(video.title)));
    }

    @Test
    public void theLastYouTubePageAsksForNoMore() throws Exception {
        MainActivity main = startConnectedMain();
        openSource(main, "Youtube");
        EndlessGridView grid = (EndlessGridView) content(main).findViewById(R.id.gridview);
        List<String> karaoke = box.online.videos.stream()
                .filter(v -> OnlineSearch.matches("karaoke", v.title, v.channel) && v.live.equals("none"))
                .map(v -> lower(v.title)).collect(Collectors.toList());
        waitFor(() -> shown(main, R.id.tv_name).equals(karaoke));
        // The request count before scrolling, so a further page request would show as an increase.
        int asked = box.online.requests.size();

        // scrolled to the end of the only page
        grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible item 0, all children visible and the full count as total: the grid sees
        // its last item on screen.
        grid.onScroll(grid, 0, grid.getChildCount(), grid.getCount());
        run(2000);
        // No new request must follow within two seconds, and the list must stay the same.
        assertEquals(asked, box.online.requests.size());
        assertEquals(karaoke, shown(main, R.id.tv_name));
    }

    @Test
    public void anOldBoxWaitsForTheYouTubeLinkOnlyWhileItComes() throws Exception {
        // Version 62 offers two sources, not the three openSource expects, so the tab is opened by
        // hand here.
        restartBox(62);
        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_ONLINE_MUSIC);
        GridView sources = (GridView) content(main).findViewById(R.id.gridview);
        waitFor(() -> sources.getChildCount() == 2);
        sources.getChildAt(0).performClick();
        GridView grid = (GridView) content(main).findViewById(R.id.gridview);
        waitFor(() -> grid.getChildCount() > 0);

        // the link service has no link for the video
        grid.getChildAt(0).performClick();
        // The first tap asks for confirmation; the positive button starts the link request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog must close by itself when no link comes, followed by the error
        // toast.
        waitFor(() -> !progress.isShowing());
        assertEquals(main.getString(R.string.error_mess), ShadowToast.getTextOfLatestToast());

        // the user stops waiting and leaves; then the link request fails
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ApiManager.host = "127.0.0.1:" + silent.getLocalPort();
            grid.getChildAt(0).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(progress::isShowing);
            // Cancelling the progress and switching tabs leaves while the request is still
            // waiting.
            progress.cancel();
            openTab(main, MainActivity.TAG_SELECTED);
            run(500);
        }
        run(2000);
        // Once the request has failed, no second toast has been shown and nothing is queued.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(box.queue.isEmpty());
    }

    @Test
    public void aSoundCloudTrackIsTriedAndQueued() throws Exception {
        MainActivity main = startConnectedMain();
        openSource(main, "Sound Cloud");
        List<String> nonstop = box.online.tracks.stream().filter(t -> OnlineSearch.matches("nonstop", t.title, t.user))
                .map(t -> lower(t.title)).collect(Collectors.toList());
        waitFor(() -> shownSongs(main).equals(nonstop));
        assertEquals("DJ HOÀNG ANH", text(main, R.id.tv_singer_name_1));

        OnlineSearch.Track track = box.online.tracks.get(0);
        // Robolectric's shadow player needs media info registered for a data source before it can
        // play it; the duration comes from the track.
        Uri stream = Uri.parse("https://api.soundcloud.com/tracks/" + track.id + "/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), stream),
                new ShadowMediaPlayer.MediaInfo(track.durationMs, 0));
        listRow(main, 0).findViewById(R.id.imv_try_music_sound_cloud).performClick();
        // The pause icon means the preview is playing.
        waitFor(() -> previewIcon(main) == R.drawable.item_pause_try_soundcloud);
        assertTrue(listRow(main, 0).findViewById(R.id.rl_try_listening).isShown());
        // While it plays, the row shows its try-listening part in place of the singer name.
        assertFalse(listRow(main, 0).findViewById(R.id.ll_singer_name).isShown());
        listRow(main, 0).findViewById(R.id.rl_play_pause).performClick();
        // Tapping play/pause stops the preview and shows the play icon again.
        waitFor(() -> previewIcon(main) == R.drawable.item_play_try_soundcloud);

        listRow(main, 0).findViewById(R.id.ll_song_1).performClick();
        // A SoundCloud track is queued as type 2 with its numeric id as text; its artist is the
        // track's user.
        waitFor(() -> queued(2, String.valueOf(track.id)));
        assertEquals(track.user, box.queue.get(0).artist);
    }

    @Test
    public void aSoundCloudPreviewPlaysToItsEnd() throws Exception {
        // the player takes only the calls Android allows in its state
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        previewable();
        MainActivity main = startConnectedMain();
        openSource(main, "Sound Cloud");
        waitFor(() -> !shownSongs(main).isEmpty());
        listRow(main, 0).findViewById(R.id.imv_try_music_sound_cloud).performClick();
        waitFor(() -> previewIcon(main) == R.drawable.item_pause_try_soundcloud);

        // Advancing the main looper by the track's whole duration lets the player reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(box.online.tracks.get(0).durationMs));
        waitFor(() -> !listRow(main, 0).findViewById(R.id.rl_try_listening).isShown());
        // At the end, the row goes back to showing the singer name.
        assertTrue(listRow(main, 0).findViewById(R.id.ll_singer_name).isShown());
    }

    @Test
    public void aNewSoundCloudSearchEndsThePreviewAndLeavingFreesThePlayer() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Shadows are collected in the order players are created, so index 0 is the first player
        // made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        previewable();
        MainActivity main = startConnectedMain();
        openSource(main, "Sound Cloud");
        waitFor(() -> shownSongs(main).size() == 2);
        listRow(main, 1).findViewById(R.id.imv_try_music_sound_cloud).performClick();
        waitFor(() -> players.get(0).getState() == ShadowMediaPlayer.State.STARTED);

        // one track found: the row tried is gone
        search(main, "acoustic");
        waitFor(() -> shownSongs(main).equals(lower(Arrays.asList("Acoustic Chill Session"))));
        // The new search must reset the first player to IDLE, ending the preview.
        assertEquals(ShadowMediaPlayer.State.IDLE, players.get(0).getState());
        // The test waits before trying a row of the new list.
        run(1500);
        listRow(main, 0).findViewById(R.id.imv_try_music_sound_cloud).performClick();
        waitFor(() -> previewIcon(main) == R.drawable.item_pause_try_soundcloud);

        search(main, "no such track");
        waitFor(() -> ((RecyclerView) content(main).findViewById(R.id.listview)).getAdapter().getItemCount() == 0);
        openTab(main, MainActivity.TAG_SELECTED);
        // Leaving the screen must release the first player, which then reaches END.
        waitFor(() -> players.get(0).getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void aMixCloudMixIsQueuedAndTheSearchTracked() throws Exception {
        MainActivity main = startConnectedMain();
        openSource(main, "Mix Cloud");
        List<String> nonstop = box.online.mixes.stream().filter(m -> OnlineSearch.matches("nonstop", m.name, m.user))
                .map(m -> lower(m.name)).collect(Collectors.toList());
        waitFor(() -> shownSongs(main).equals(nonstop));
        // The search must be reported to the tracking server as mixcloud:nonstop.
        waitFor(() -> tracking.reports.contains("mixcloud:nonstop"));

        OnlineSearch.Mix mix = box.online.mixes.get(1);
        listRow(main, 1).findViewById(R.id.ll_song_1).performClick();
        // A mix is queued as type 8 with its url as the id; its artist is the mix's user.
        waitFor(() -> queued(8, mix.url));
        assertEquals(mix.user, box.queue.get(0).artist);
    }

    @Test
    public void aBrokenBoxSearchIsReportedAsAFailure() throws Exception {
        MainActivity main = startConnectedMain();
        // an error status: the YouTube search of the box reports it (the screen shows no sign of it)
        box.online.brokenStatus = 500;
        // A one-element array lets the callback write the result: 0 means no answer yet, -1 a
        // success, anything else the error code.
        int[] failedWith = {0};
        Map<String, Object> query = new HashMap<>();
        query.put("s", "youtube");
        // The YouTube ApiManager is called directly, since the screen shows no sign of this
        // failure.
        vn.os.remotehd.v2.youtube.ApiManager.getInstance().getVideoFromKaraokeBox("http://127.0.0.1/services/search.php?", query, new IApiCallBack<Youtube>() {
            @Override
            public void onSuccess(Youtube data, String extra) {
                failedWith[0] = -1;
            }

            @Override
            public void onFailed(int codeError, String message) {
                failedWith[0] = codeError;
            }
        });
        waitFor(() -> failedWith[0] != 0);
        // The 500 status must come back as the error code.
        assertEquals(500, failedWith[0]);

        // an error page under a success status: the MixCloud screen ends its loading, with no mixes
        box.online.brokenStatus = 200;
        openSource(main, "Mix Cloud");
        // Two requests in all: the direct call above and the MixCloud search.
        waitFor(() -> box.online.requests.size() == 2 && !content(main).findViewById(R.id.prgLoading).isShown());
        assertTrue(shownSongs(main).isEmpty());
    }

    @Test
    public void theSettingsGsonReadsEachElementOfACollectionByItsOwnRules() {
        Gson gson = GsonHelper.getGsonSetting();
        // Each element of a collection must be read by the rules of its own type, here AppConfig.
        Collection<AppConfig> configs = gson.fromJson("[{\"update_message\":\"New songs\"}]", new TypeToken<Collection<AppConfig>>() {}.getType());
        assertEquals("New songs", configs.iterator().next().getUpdateMessage());
        Collection<List<String>> tagLists = gson.fromJson("[[\"karaoke\",\"bolero\"]]", new TypeToken<Collection<List<String>>>() {}.getType());
        // The same must hold for a collection of lists of strings.
        assertEquals(Arrays.asList(Arrays.asList("karaoke", "bolero")), new ArrayList<>(tagLists));
    }

    @Test
    public void aMixCloudTapWhileANewSearchEmptiesTheListIsDropped() throws Exception {
        MainActivity main = startConnectedMain();
        openSource(main, "Mix Cloud");
        waitFor(() -> shownSongs(main).size() == 2);
        // Trying a MixCloud row gives a toast, not a preview; the toast count is what the test
        // follows.
        listRow(main, 1).findViewById(R.id.imv_try_music_sound_cloud).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);

        // the rows are tapped before the emptied list is laid out again
        search(main, "deep");
        listRow(main, 0).findViewById(R.id.ll_song_1).performClick();
        listRow(main, 0).findViewById(R.id.imv_try_music_sound_cloud).performClick();
        waitFor(() -> shownSongs(main).equals(lower(Arrays.asList("Deep House Sunday"))));
        // the one mix found, after a try of the second row of the list before
        listRow(main, 0).findViewById(R.id.imv_try_music_sound_cloud).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // A second toast follows the try on the found mix, and the queue stays empty, so the tap
        // on a stale row was dropped.
        assertTrue(box.queue.isEmpty());
    }

    @Test
    public void aTagTapSearchesThatTag() throws Exception {
        MainActivity main = startConnectedMain();
        openSource(main, "Sound Cloud");
        waitFor(() -> !shownSongs(main).isEmpty());

        RecyclerView tags = (RecyclerView) content(main).findViewById(R.id.listviewTags);
        waitFor(() -> tag(tags, "vinahouse") != null);
        // Tapping a tag must fill the search box with it and send it as the q of the last request.
        tag(tags, "vinahouse").performClick();
        List<String> vinahouse = box.online.tracks.stream().filter(t -> OnlineSearch.matches("vinahouse", t.title, t.user))
                .map(t -> lower(t.title)).collect(Collectors.toList());
        waitFor(() -> shownSongs(main).equals(vinahouse));
        assertEquals("vinahouse", text(main, R.id.edt_search));
        assertEquals("vinahouse", box.online.requests.get(box.online.requests.size() - 1).get("q"));
    }

    @Test
    public void aBoxBelowVersion46GetsTheUpdateNotice() throws Exception {
        // A version below 46 gets the update notice for online sources.
        restartBox(45);
        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_ONLINE_MUSIC);
        GridView sources = (GridView) content(main).findViewById(R.id.gridview);
        waitFor(() -> sources.getChildCount() == 2);

        sources.getChildAt(0).performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(main.getString(R.string.mess_update_software_to_use), shadowOf(notice).getMessage().toString());
        // The notice leaves the online music fragment in place and sends no search.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof OnlineMusicFragment);
        assertTrue(box.online.requests.isEmpty());
    }

    @Test
    public void onlineMusicSwitchedOffStaysHiddenAfterTheFirstSync() throws Exception {
        // Registers block counts for the cache directory, so a storage check there sees free
        // space.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 100000, 100000, 100000);
        App.getInstance().setOnlineMusic(0);
        // Online music switched off and the first-open flag set make the online tab start a first
        // sync in a dialog.
        App.getInstance().setIsFirstTimeOpenApp(1);
        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_ONLINE_MUSIC);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_data_first_content) != null);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_data_first_content);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_dialog_ok).performClick();

        // The dialog's message changes to the sync success text once the sync ends.
        waitFor(() -> message.getText().toString().equals(main.getString(R.string.sync_success)));
        run(500);
        // After the sync, the online tab shows no sources.
        assertEquals(0, ((GridView) content(main).findViewById(R.id.gridview)).getChildCount());
    }

    @Test
    public void anEmptyResultEmptiesTheList() throws Exception {
        MainActivity main = startConnectedMain();
        openSource(main, "Sound Cloud");
        waitFor(() -> !shownSongs(main).isEmpty());

        search(main, "no such track");
        // The list must be empty and the loading sign hidden, so the search has ended.
        waitFor(() -> ((RecyclerView) content(main).findViewById(R.id.listview)).getAdapter().getItemCount() == 0
                && !content(main).findViewById(R.id.prgLoading).isShown());
        assertTrue(shownSongs(main).isEmpty());
    }

    /** Opens the online tab and taps the source of that name; MixCloud is offered from version 66. */
    private void openSource(MainActivity main, String name) throws Exception {
        openTab(main, MainActivity.TAG_ONLINE_MUSIC);
        GridView sources = (GridView) content(main).findViewById(R.id.gridview);
        // Three sources are expected here, so this helper needs a box version that offers
        // MixCloud.
        waitFor(() -> sources.getChildCount() == 3);
        for (int i = 0; i < sources.getChildCount(); i++) {
            if (((TextView) sources.getChildAt(i).findViewById(R.id.tv_category_1)).getText().toString().equals(name)) {
                sources.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test when no source shows that name.
        throw new AssertionError("no source " + name);
    }

    /** The stand-in's tracks as the player finds them at their SoundCloud stream addresses. */
    private void previewable() {
        for (OnlineSearch.Track track : box.online.tracks) {
            // Registers each track's duration at its stream address, so any track can be
            // previewed.
            Uri stream = Uri.parse("https://api.soundcloud.com/tracks/" + track.id + "/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), stream),
                    new ShadowMediaPlayer.MediaInfo(track.durationMs, 0));
        }
    }

    /** Runs the main looper for this long while the box and the servers answer. */
    private static void run(int millis) throws InterruptedException {
        // Runs in real time: the looper is idled in 50 ms steps with sleeps between, so other
        // threads get time to answer.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The box queue and the app's copy of it hold an online entry of this type and id. */
    private boolean queued(int type, String id2) {
        boolean inBox = box.queue.stream().anyMatch(e -> e.type == type && e.path.equals(id2));
        boolean inApp = Global.playQueue.stream().anyMatch(s -> s.getType() == type && id2.equals(s.getId2()));
        // True only when both the box and Global.playQueue hold the entry.
        return inBox && inApp;
    }

    private static List<String> shown(MainActivity main, int id) {
        List<String> names = new ArrayList<>();
        // Reads the texts of the views with that id under the content view.
        collect(content(main), new int[]{id}, names);
        return names;
    }

    private static View listRow(MainActivity main, int i) {
        // Returns the row at that index among the rows laid out, not by adapter position.
        return ((ViewGroup) content(main).findViewById(R.id.listview)).getChildAt(i);
    }

    private static View tag(RecyclerView tags, String text) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Only laid-out tags are searched; null when no shown tag has that text.
            if (((TextView) tags.getChildAt(i)).getText().toString().equals(text)) return tags.getChildAt(i);
        }
        return null;
    }

    /** The play/pause icon of the first row's preview: the pause icon while it plays. */
    private static int previewIcon(MainActivity main) {
        // Tells which drawable resource the first row's play/pause background was made from.
        return shadowOf(listRow(main, 0).findViewById(R.id.imv_pause_play).getBackground()).getCreatedFromResId();
    }
}
