/*
 * Drives MainActivity at a 1280 by 800 dp landscape size against a song book installed into the
 * app's cache database and a connected box object, covering paging, genre and singer lists, the
 * queue marks, search, USB and recent lists, and downloads. Each test installs the song book,
 * starts a connected activity, then clicks, long-presses or presses back, and uses waitFor to poll
 * the screen or the box's state until the expected names, counts or flags appear. Expected values
 * come from the static SongBook lists, so the tests hold only while those lists and the installed
 * database agree.
 */
package vn.os.remotehd.v2;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.stub.KaraokeBoxStub;
import vn.os.remotehd.v2.stub.SongBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fragment/ pagers that MainActivity shows in landscape. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LandscapeTest extends BoxTestSupport {

    @Test
    public void allSongsArePagedWithTheirLabel() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();
        // A copy is sorted by nameAlias, so its first entry is the song expected on the first
        // page; the static list itself is left in its own order.
        List<SongBook.Song> byName = new ArrayList<>(SongBook.SONGS);
        byName.sort(Comparator.comparing(song -> song.nameAlias));

        // The label and the list are checked in one poll, so the test does not go on while the
        // label already reads 1/4 but the rows are still empty; four pages in all are expected for
        // SongBook.SONGS.
        waitFor(() -> text(main, R.id.tv_page).equals("1/4") && shownSongs(main).contains(lower(byName.get(0).name)));
        main.findViewById(R.id.btn_next).performClick();
        // One click on next must move the label from 1/4 to 2/4.
        waitFor(() -> text(main, R.id.tv_page).equals("2/4"));
    }

    @Test
    public void aGenreAndASingerOpenTheirSongs() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();

        openTab(main, MainActivity.TAG_GENRES);
        waitFor(() -> !text(main, R.id.tv_category_1).isEmpty());
        // The genre is found by the name in the first tile, so the test does not depend on how
        // tiles are ordered; get() throws if the shown name matches no category.
        SongBook.Category genre = SongBook.CATEGORIES.stream().filter(c -> c.name.equals(text(main, R.id.tv_category_1))).findFirst().get();
        main.findViewById(R.id.ll_category_1).performClick();
        // The expected count is every song whose catId equals that genre's id, so the list must
        // show them all at once.
        waitFor(() -> shownSongs(main).size() == countSongs(song -> song.catId == genre.id));

        openTab(main, MainActivity.TAG_SINGERS);
        waitFor(() -> !text(main, R.id.tv_singer_name_1).isEmpty());
        // Songs are matched to the singer by reference (song.singer == singer), which works
        // because each Song holds one of the Singer objects in SongBook.SINGERS.
        SongBook.Singer singer = SongBook.SINGERS.stream().filter(s -> s.name.equals(text(main, R.id.tv_singer_name_1))).findFirst().get();
        main.findViewById(R.id.ll_singer_1).performClick();
        waitFor(() -> shownSongs(main).size() == countSongs(song -> song.singer == singer));
    }

    @Test
    public void genresShowTheirNamesAgainOnASecondVisit() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_GENRES);
        waitFor(() -> !text(main, R.id.tv_category_1).isEmpty());
        String name = text(main, R.id.tv_category_1);
        main.findViewById(R.id.ll_category_1).performClick();
        waitFor(() -> !shownSongs(main).isEmpty());

        main.onBackPressed();
        // Back returns to the genre tiles, and the first tile must show the same name as on the
        // first visit before it is tapped again.
        waitFor(() -> text(main, R.id.tv_category_1).equals(name));
        SongBook.Category genre = SongBook.CATEGORIES.stream().filter(c -> c.name.equals(name)).findFirst().get();
        main.findViewById(R.id.ll_category_1).performClick();
        // The second visit must list the same number of songs as a first visit would.
        waitFor(() -> shownSongs(main).size() == countSongs(song -> song.catId == genre.id));
    }

    @Test
    public void backFromATabShownAgainLeavesAsFromAnyTab() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_GENRES);
        waitFor(() -> !text(main, R.id.tv_category_1).isEmpty());
        main.findViewById(R.id.ll_category_1).performClick();
        waitFor(() -> !shownSongs(main).isEmpty());

        openTab(main, MainActivity.TAG_GENRES);
        // Nothing is asserted after back: the test passes when reopening the tab and pressing back
        // throw nothing.
        main.onBackPressed();
    }

    @Test
    public void singerTilesFollowTheFilterOnASecondVisit() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_SINGERS);
        waitFor(() -> !text(main, R.id.tv_singer_name_1).isEmpty());
        main.findViewById(R.id.ll_singer_1).performClick();
        waitFor(() -> !shownSongs(main).isEmpty());

        openTab(main, MainActivity.TAG_SINGERS);
        main.findViewById(R.id.btn_singer_band).performClick();
        List<String> bands = new ArrayList<>();
        // Expected names are the lower-cased names of every singer with gender GENDER_BAND.
        for (SongBook.Singer singer : SongBook.SINGERS) if (singer.gender == SongBook.GENDER_BAND) bands.add(lower(singer.name));
        List<String> shown = new ArrayList<>();
        // Only six name tiles are read, so at most six band singers can be matched.
        int[] tiles = {R.id.tv_singer_name_1, R.id.tv_singer_name_2, R.id.tv_singer_name_3, R.id.tv_singer_name_4, R.id.tv_singer_name_5, R.id.tv_singer_name_6};
        waitFor(() -> {
            // The list is cleared on each poll so names from an earlier pass do not pile up and
            // break the size check.
            shown.clear();
            collect(content(main), tiles, shown);
            return shown.size() == bands.size() && shown.containsAll(bands);
        });
        // The first name read tells which singer the first tile opens, since its order among the
        // band singers is not fixed here.
        SongBook.Singer singer = SongBook.SINGERS.stream().filter(s -> lower(s.name).equals(shown.get(0))).findFirst().get();
        content(main).findViewById(R.id.ll_singer_1).performClick();
        waitFor(() -> shownSongs(main).size() == countSongs(song -> song.singer == singer));
    }

    @Test
    public void allSingersAtOnceCountsAndShowsTheSingersOfHome() throws Exception {
        installSongBook();
        // Five singers with ids 901 to 905 are written straight into the cache database before the
        // activity starts.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(RuntimeEnvironment.getApplication().getCacheDir(), "songbook.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (int i = 1; i <= 5; i++) {
            db.execSQL("INSERT INTO singers (id, name, name_alias, qindex, gender, location_id, has_pic, ordering, hothit) VALUES (?, ?, ?, ?, 2, 1, 1, 0, 0)",
                    new Object[]{900 + i, "Singer " + i, "singer " + i, "s" + i});
        }
        // The database is closed before the activity opens it.
        db.close();
        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_SINGERS);
        main.findViewById(R.id.btn_singer_all).performClick();

        List<String> home = new ArrayList<>();
        for (SongBook.Singer singer : SongBook.SINGERS) home.add(lower(singer.name));
        List<String> shown = new ArrayList<>();
        int[] tiles = {R.id.tv_singer_name_1, R.id.tv_singer_name_2, R.id.tv_singer_name_3, R.id.tv_singer_name_4, R.id.tv_singer_name_5,
                R.id.tv_singer_name_6, R.id.tv_singer_name_7, R.id.tv_singer_name_8, R.id.tv_singer_name_9, R.id.tv_singer_name_10};
        // The expected names are only those of SongBook.SINGERS, so the five rows added above must
        // not show among the ten tiles.
        waitFor(() -> {
            shown.clear();
            collect(content(main), tiles, shown);
            return shown.size() == home.size() && shown.containsAll(home);
        });
        // All shown singers must fit on one page.
        assertEquals("1/1", text(main, R.id.tv_page));
    }

    @Test
    public void aSongQueuedWhileTheAppIsAwayIsMarkedOnReturn() throws Exception {
        installSongBook();
        // A controller is kept, not just the activity, so the test can pause, stop, start and
        // resume it.
        ActivityController<MainActivity> controller = startConnectedController();
        MainActivity main = controller.get();
        waitFor(() -> !text(main, R.id.tv_song_name_1).isEmpty());
        // Names are compared lower-cased on both sides, so a tile shown in another case still
        // finds its song.
        SongBook.Song song = SongBook.SONGS.stream().filter(s -> lower(s.name).equals(lower(text(main, R.id.tv_song_name_1)))).findFirst().get();

        // The activity is paused and stopped before the box queues the song, so the change arrives
        // while it is away.
        controller.pause().stop();
        box.queue.add(new KaraokeBoxStub.Entry(KaraokeBoxStub.TYPE_BOX, song.id, song.name, song.singer.name, "", ""));
        box.pushQueueAndPlayback();
        // The app's copy of the queue must take the entry even while stopped.
        waitFor(() -> Global.playQueue.size() == 1);
        controller.start().resume();
        // After start and resume, the first song row must show its selected mark.
        waitFor(() -> main.findViewById(R.id.ll_icon_selected_1).isShown());
    }

    @Test
    public void aLongPressSingsASongNow() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();
        waitFor(() -> !text(main, R.id.tv_song_name_1).isEmpty());
        String name = text(main, R.id.tv_song_name_1);

        content(main).findViewById(R.id.ll_song_1).performLongClick();
        // The long press opens a list dialog; its first item leads to a second dialog with an OK
        // button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_dialog_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_dialog_ok).performClick();
        // The box must start playing the song named in the first row, compared lower-cased.
        waitFor(() -> box.nowPlaying != null && lower(name).equals(lower(box.nowPlaying.title)));
        // The box's received log must also hold "7:" followed by the playing id.
        assertTrue(box.received.contains("7:" + box.nowPlaying.id));
    }

    @Test
    public void searchFindsASongByItsIndexAndByItsNumber() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();
        SongBook.Song song = SongBook.SONGS.stream().filter(s -> s.name.equals("Hà Nội Mùa Thu")).findFirst().get();

        search(main, song.qindex);
        // A search by qindex must list the song, possibly among others.
        waitFor(() -> shownSongs(main).contains(lower(song.name)));
        search(main, String.valueOf(song.id));
        // A search by the song's id as text must list that song and no other.
        waitFor(() -> shownSongs(main).size() == 1 && shownSongs(main).contains(lower(song.name)));
    }

    @Test
    public void aSelectedSongShowsInTheQueue() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();
        waitFor(() -> !text(main, R.id.tv_song_name_1).isEmpty());
        String name = text(main, R.id.tv_song_name_1);

        main.findViewById(R.id.ll_song_1).performClick();
        // The tap must reach both the box's queue and Global.playQueue before the mark is checked.
        waitFor(() -> box.queue.size() == 1 && Global.playQueue.size() == 1);
        Thread.sleep(1000); // the box's answer to the select (31) keeps the mark
        waitFor(() -> main.findViewById(R.id.ll_icon_selected_1).isShown());
        openTab(main, MainActivity.TAG_SELECTED);
        waitFor(() -> shownSongs(main).contains(lower(name)));
    }

    @Test
    public void usbAndRecentSongsComeFromTheBox() throws Exception {
        installSongBook();
        SongBook.Song sung = SongBook.SONGS.get(3);
        // Two recent entries: one of type 1 for a book song, one of type 3 for the second USB
        // file; this needs the box to start with at least two USB files.
        box.recent.add(new KaraokeBoxStub.Entry(1, sung.id, sung.name, sung.singer.name, "", ""));
        box.recent.add(new KaraokeBoxStub.Entry(3, 2, box.usbFiles.get(1), "", "", ""));
        MainActivity main = startConnectedMain();

        openTab(main, MainActivity.TAG_USB);
        // The USB tab must show every USB file of the box, compared lower-cased.
        waitFor(() -> shownSongs(main).containsAll(lower(box.usbFiles)));
        openTab(main, MainActivity.TAG_RECENT);
        // The recent tab must list both the book song and the USB file.
        waitFor(() -> shownSongs(main).containsAll(lower(java.util.Arrays.asList(sung.name, box.usbFiles.get(1)))));
    }

    @Test
    public void aUsbReplyOnTheSocketThreadChangesThePagesOnTheMainThread() throws Exception {
        installSongBook();
        // Three more files are added before start, so the USB list begins with more entries.
        box.usbFiles.addAll(java.util.Arrays.asList("Bai Bon.mp4", "Bai Nam.mp4", "Bai Sau.mp4"));
        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_USB);
        waitFor(() -> shownSongs(main).containsAll(lower(box.usbFiles)));
        ViewPager pager = content(main).findViewById(R.id.viewpager);
        List<String> added = java.util.Arrays.asList("a.mp4", "b.mp4", "c.mp4", "d.mp4", "e.mp4", "f.mp4");

        // The USB callback is called on a thread of its own, as a socket reply would be; join
        // waits until it has returned.
        Thread socket = new Thread(() -> SocketManager.onReceiverUsb.onReceiverSongs("6:12:6:" + String.join(":", added)));
        socket.start();
        socket.join();
        // Just after the thread ends the adapter still has one page, so the reply's change reaches
        // the pager only when the main looper runs.
        assertEquals(1, pager.getAdapter().getCount());
        // The pager is measured at 1280 by 600 so it has a size to lay out its pages in.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        // Once the looper has run the posted change, the pager must report a second page.
        waitFor(() -> pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1);
        // The added names are already lower case, so they are compared as they stand once page two
        // is shown.
        waitFor(() -> shownSongs(main).containsAll(added));
    }

    @Test
    public void aQueuedUsbSongShowsInTheQueueAlsoAfterRecent() throws Exception {
        installSongBook();
        SongBook.Song sung = SongBook.SONGS.get(3);
        box.recent.add(new KaraokeBoxStub.Entry(1, sung.id, sung.name, sung.singer.name, "", ""));
        box.recent.add(new KaraokeBoxStub.Entry(3, 2, box.usbFiles.get(1), "", "", ""));
        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_USB);
        waitFor(() -> shownSongs(main).containsAll(lower(box.usbFiles)));
        // The first USB row's name is read before the tap so the queue can be checked against it.
        String name = text(main, R.id.tv_song_name_1);

        content(main).findViewById(R.id.ll_song_1).performClick();
        waitFor(() -> box.queue.size() == 1);
        openTab(main, MainActivity.TAG_SELECTED);
        // The selected tab must list exactly that one name, nothing else.
        waitFor(() -> shownSongs(main).equals(lower(java.util.Arrays.asList(name))));
        openTab(main, MainActivity.TAG_RECENT);
        waitFor(() -> shownSongs(main).contains(lower(box.usbFiles.get(1))));
        openTab(main, MainActivity.TAG_SELECTED);
        // After the recent tab, the selected tab must again list exactly that one name.
        waitFor(() -> shownSongs(main).equals(lower(java.util.Arrays.asList(name))));
    }

    @Test
    public void aDownloadingSongShowsItsProgressThenLeavesTheListAsLocal() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();
        // The first key of the box's download queue picks the song expected at the head of the
        // downloading list.
        int head = box.downloadQueue.keySet().iterator().next();
        SongBook.Song song = SongBook.SONGS.stream().filter(s -> s.id == head).findFirst().get();
        openTab(main, MainActivity.TAG_DOWNLOADING);
        waitFor(() -> shownSongs(main).contains(lower(song.name)));

        // Setting the flag starts the box's download, which the app shows as progress.
        box.downloading = true;
        // While downloading, the first row shows the song and its select field holds digits and a
        // percent sign.
        waitFor(() -> lower(text(main, R.id.tv_song_name_1)).equals(lower(song.name)) && text(main, R.id.tv_select_1).matches("\\d+%"));
        // When finished, the song leaves the downloading list.
        waitFor(() -> !shownSongs(main).contains(lower(song.name)));
        // The finished song must then be marked as local in the app's song book database, as
        // getSongLocal returns 1.
        assertEquals(1, new DbConnectionSongBook(main).getSongLocal(song.id));
    }

    /**
     * Counts the book's songs that pass the filter; the long result is compared with list sizes in
     * the waitFor checks.
     */
    private static long countSongs(java.util.function.Predicate<SongBook.Song> filter) {
        return SongBook.SONGS.stream().filter(filter).count();
    }
}
