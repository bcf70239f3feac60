/*
 * Robolectric tests of the portrait lists MainActivity shows, run on a 411 by 891 dp portrait
 * screen. Each test builds a song book database in the app cache, starts a connected MainActivity
 * against the karaoke box object `box`, switches tabs and polls with waitFor until the lists or
 * the box state match. Song names are compared in lower case throughout. Several tests cover
 * paging: pages of 30 rows, scrolling to the end to load more, pausing and resuming mid-load, and
 * starting a new search while a page is still loading.
 */
package vn.os.remotehd.v2;

import android.graphics.Color;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.stub.KaraokeBoxStub;
import vn.os.remotehd.v2.stub.SongBook;
import vn.os.remotehd.v2.view.EndlessGridView;
import vn.os.remotehd.v2.vertical.fragment.YoutubeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The vertical/ lists that MainActivity shows in portrait. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class PortraitTest extends BoxTestSupport {

    /**
     * Tapping the first song row must add that song to the box queue and then show it on the
     * selected tab.
     */
    @Test
    public void theSongListShowsTheSongBookAndATapQueuesASong() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();
        // Waits for at least six rows before reading the first row's name.
        waitFor(() -> shownSongs(main).size() >= 6);
        String name = text(main, R.id.tv_song_name_1);

        main.findViewById(R.id.ll_song_1).performClick();
        // The box title and the shown name are compared in lower case, and only one queued entry
        // is allowed.
        waitFor(() -> box.queue.size() == 1 && lower(name).equals(lower(box.queue.get(0).title)));
        openTab(main, MainActivity.TAG_SELECTED);
        waitFor(() -> shownSongs(main).contains(lower(name)));
    }

    /**
     * Reports two songs in turn and checks after each that only the newest one carries the playing
     * mark.
     */
    @Test
    public void aNewPlayingSongTakesThePlayingMarkFromTheSongBefore() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();
        waitFor(() -> shownSongs(main).size() >= 6);
        // Takes the names of the first two rows shown.
        for (String name : shownSongs(main).subList(0, 2)) {
            // Shown names are in lower case, so the song book entry is found by lowering its name.
            SongBook.Song song = SongBook.SONGS.stream().filter(s -> lower(s.name).equals(name)).findFirst().get();
            // Reported from another thread, as SocketManager's case 13 does.
            Thread socket = new Thread(() -> main.onChangePlaybackInfo(1, 0, 200, 0, new SongPlay(song.id, 1, song.name, song.singer.name, "", "")));
            socket.start();
            // join() ensures the report has been made before the wait for the mark begins.
            socket.join();
            waitFor(() -> playingRows(main).contains(name));
            // Exactly one marked row proves the mark left the previous song.
            assertEquals(Arrays.asList(name), playingRows(main));
        }
    }

    /** The names in the rows of the list shown that show the playing mark. */
    private static List<String> playingRows(MainActivity main) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.ll_icon_playing_1).getVisibility() == View.VISIBLE) {
                collect(row, new int[]{R.id.tv_song_name_1}, names);
            }
        }
        return names;
    }

    @Test
    public void aSongOrAUsbFileWithAnEmptyNameIsListed() throws Exception {
        // Id 50021 with an empty name; the test expects it to appear in the song list, the USB
        // list and the downloading list.
        SongBook.Song unnamed = new SongBook.Song(50021, "", SongBook.singer(101), "", "2020-02-01", 2, 84, 1, 0);
        List<SongBook.Song> songs = new ArrayList<>(SongBook.SONGS);
        songs.add(unnamed);
        installSongBook(songs);
        // Inserts an empty USB file name at index 1, between existing entries.
        box.usbFiles.add(1, "");
        box.downloadQueue.clear();
        // The download queue then holds just the unnamed song, with the value 40.
        box.downloadQueue.put(unnamed.id, 40);
        MainActivity main = startConnectedMain();
        // The song list shows the unnamed song first, as its name sorts first.
        waitFor(() -> rows(main) == songs.size() && list(main).getChildCount() > 0);
        openTab(main, MainActivity.TAG_USB);
        // Requires both the adapter count and the laid-out children to equal the USB list size, so
        // the empty-name row is actually drawn.
        waitFor(() -> rows(main) == box.usbFiles.size() && list(main).getChildCount() == box.usbFiles.size());
        openTab(main, MainActivity.TAG_DOWNLOADING);
        waitFor(() -> list(main).getChildCount() == 1);
    }

    @Test
    public void aListPausedWhileAPageLoadsLoadsAgainOnResume() throws Exception {
        // With last 45, the songs numbered 21 to 45 are added, 25 songs with ids 50021 to 50045,
        // on top of SongBook.SONGS.
        List<SongBook.Song> songs = installSongBookUpTo(45);
        ActivityController<MainActivity> controller = startConnectedController();
        MainActivity main = controller.get();
        // The same pause-during-load check runs for the songs, new and top tabs.
        for (String tab : new String[]{MainActivity.TAG_SONGS, MainActivity.TAG_NEW, MainActivity.TAG_TOP}) {
            openTab(main, tab);
            // The first page holds 30 rows.
            waitFor(() -> rows(main) == 30);
            // The next page starts loading; the screen pauses once its task has read it.
            list(main).scrollBy(0, 100000);
            // The pause comes one second after the scroll, while the next page is loading.
            Thread.sleep(1000);
            controller.pause().resume();
            waitFor(() -> {
                // Scrolling up one pixel and then down again reaches the last row anew on each
                // poll, which asks for the next page if it is still missing.
                list(main).scrollBy(0, -1);
                list(main).scrollBy(0, 100000);
                return rows(main) == songs.size();
            });
        }

        // A singer's songs load from the first page on every resume.
        openTab(main, MainActivity.TAG_SINGERS);
        // The grid is polled until a singer cell is laid out, since child 0 is read next.
        waitFor(() -> ((EndlessGridView) content(main).findViewById(R.id.gridview)).getChildCount() > 0);
        EndlessGridView singers = (EndlessGridView) content(main).findViewById(R.id.gridview);
        String name = ((android.widget.TextView) singers.getChildAt(0).findViewById(R.id.tv_singer_name_1)).getText().toString();
        // The number of songs expected for the first singer shown, counted from the installed
        // list.
        long sung = songs.stream().filter(song -> song.singer.name.equals(name)).count();
        singers.getChildAt(0).findViewById(R.id.ll_singer_1).performClick();
        Thread.sleep(1000);
        controller.pause().resume();
        // After the pause and resume, the singer's list must hold exactly that singer's songs.
        waitFor(() -> rows(main) == sung);
    }

    private static void installSongBook(List<SongBook.Song> songs) throws Exception {
        // Writes the song book database to songbook.db in the application cache directory.
        SongBook.build(new File(RuntimeEnvironment.getApplication().getCacheDir(), "songbook.db"), songs);
    }

    /** The song book with songs 21 to last added, all of one singer; it returns the songs. */
    private static List<SongBook.Song> installSongBookUpTo(int last) throws Exception {
        // Copies SONGS so the shared list is not changed.
        List<SongBook.Song> songs = new ArrayList<>(SongBook.SONGS);
        for (int n = 21; n <= last; n++) {
            songs.add(new SongBook.Song(50000 + n, "Bài Hát " + n, SongBook.singer(101), "", "2020-02-01", 2, 84, 1, 0));
        }
        installSongBook(songs);
        return songs;
    }

    /**
     * Looks the list up in the current content each time, since switching tabs replaces it.
     */
    private static RecyclerView list(MainActivity main) {
        return (RecyclerView) content(main).findViewById(R.id.listview);
    }

    /**
     * Reports 0 while the list or its adapter does not exist yet, so waitFor conditions can poll
     * safely before a tab has loaded.
     */
    private static int rows(MainActivity main) {
        RecyclerView list = list(main);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void aSingerAndACategoryOpenTheirSongsAndBackShowsTheirTabAgain() throws Exception {
        // Opens a singer and then a category, and checks that back returns to the tab each came
        // from.
        installSongBook();
        MainActivity main = startConnectedMain();

        openTab(main, MainActivity.TAG_SINGERS);
        // Waits until the first singer cell has a name, then maps that name back to its SongBook
        // singer.
        waitFor(() -> !text(main, R.id.tv_singer_name_1).isEmpty());
        SongBook.Singer singer = SongBook.SINGERS.stream().filter(s -> s.name.equals(text(main, R.id.tv_singer_name_1))).findFirst().get();
        content(main).findViewById(R.id.ll_singer_1).performClick();
        // The list must hold exactly the singer's songs; singers are compared by reference.
        waitFor(() -> shownSongs(main).size() == SongBook.SONGS.stream().filter(song -> song.singer == singer).count());
        main.onBackPressed();
        // After back, the singer filter view must be showing again.
        assertTrue(main.findViewById(R.id.ll_singer_filter).isShown());

        openTab(main, MainActivity.TAG_CATEGORIES);
        GridView categories = (GridView) main.findViewById(R.id.gv_categories);
        waitFor(() -> categories.getChildCount() > 0);
        String categoryName = ((android.widget.TextView) categories.getChildAt(0).findViewById(R.id.tv_category_1)).getText().toString();
        SongBook.Category category = SongBook.CATEGORIES.stream().filter(c -> c.name.equals(categoryName)).findFirst().get();
        categories.getChildAt(0).findViewById(R.id.ll_category_1).performClick();
        // Songs belong to the category when their catId equals its id.
        waitFor(() -> shownSongs(main).size() == SongBook.SONGS.stream().filter(song -> song.catId == category.id).count());
        main.onBackPressed();
        // Back must show the category grid again with the categories tab still marked.
        assertTrue(categories.isShown() && marked(main, MainActivity.TAG_CATEGORIES));
    }

    @Test
    public void theSingerGridEndsAtItsLastSinger() throws Exception {
        installSongBook();
        // Adds singer 107 directly to the database with has_pic 0, after the song book is built
        // and before the screen starts.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(RuntimeEnvironment.getApplication().getCacheDir(), "songbook.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO singers (id, name, name_alias, qindex, gender, location_id, has_pic, ordering, hothit)"
                + " VALUES (107, 'Lam Trường', 'LAM TRUONG', 'LT', 2, 84, 0, 0, 0)");
        db.close();
        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_SINGERS);
        EndlessGridView singers = (EndlessGridView) content(main).findViewById(R.id.gridview);
        // The singers with a picture are listed, and the grid asks for no more after them.
        waitFor(() -> singers.getAdapter().getCount() == SongBook.SINGERS.size());
        // isEnded() must be true, so the grid has stopped asking for more pages.
        assertTrue(singers.isEnded());
    }

    private static boolean marked(MainActivity main, String tab) {
        // A tab counts as marked when its background color is not transparent; the cast expects
        // the background to be a ColorDrawable.
        return ((ColorDrawable) main.findViewById(R.id.ll_tabs).findViewWithTag(tab).getBackground()).getColor() != Color.TRANSPARENT;
    }

    @Test
    public void searchFindsASongOrOffersYouTube() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();

        // HNMT are the initials of the words in Hà Nội Mùa Thu, and this query is expected to find
        // that song.
        search(main, "HNMT");
        waitFor(() -> shownSongs(main).contains(lower("Hà Nội Mùa Thu")));
        // For this query the YouTube button is expected instead of a local result.
        search(main, "lạc trôi");
        waitFor(() -> main.findViewById(R.id.btn_go_to_youtube).isShown());
        main.findViewById(R.id.btn_go_to_youtube).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof YoutubeFragment);
        // Going to YouTube must also mark the online music tab.
        assertTrue(marked(main, MainActivity.TAG_ONLINE_MUSIC));
        waitFor(() -> text(main, R.id.tv_name).equals("Lạc Trôi Official Music Video"));
    }

    @Test
    public void aNewSearchShowsNoPageOfTheSearchBefore() throws Exception {
        installSongBookUpTo(60);
        MainActivity main = startConnectedMain();
        // The query b fills the first page of 30 rows from the 60-song book.
        search(main, "b");
        waitFor(() -> rows(main) == 30);
        // The last row is reached twice before the next page is read, then the user searches again.
        list(main).scrollBy(0, 100000);
        list(main).scrollBy(0, -1);
        list(main).scrollBy(0, 100000);
        Thread.sleep(1000);
        // The new search starts while the old search's next page may still be on its way.
        search(main, "biển");
        waitFor(() -> rows(main) > 0);
        Thread.sleep(1000);
        waitFor(() -> true);
        // Only the one song matching biển may be listed, with no rows left from the earlier b
        // search.
        assertEquals(lower(Arrays.asList("Biển Xanh Gọi Mời")), shownSongs(main));
    }

    @Test
    public void priorityAndCancelOnTheQueueChangeTheBoxQueue() throws Exception {
        installSongBook();
        SongBook.Song first = SongBook.SONGS.get(0), second = SongBook.SONGS.get(1);
        // Two queued entries put the first song at the head of the box queue and the second song
        // after it.
        box.queue.add(new KaraokeBoxStub.Entry(1, first.id, first.name, first.singer.name, "", ""));
        box.queue.add(new KaraokeBoxStub.Entry(1, second.id, second.name, second.singer.name, "", ""));
        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_SELECTED);
        waitFor(() -> shownSongs(main).equals(lower(Arrays.asList(first.name, second.name))));

        View secondRow = ((android.view.ViewGroup) content(main).findViewById(R.id.listview)).getChildAt(1);
        // Priority on the second row must move that song to the head, both in the box queue and in
        // the list.
        secondRow.findViewById(R.id.ll_prior).performClick();
        waitFor(() -> box.queue.get(0).id == second.id && shownSongs(main).equals(lower(Arrays.asList(second.name, first.name))));

        ((android.view.ViewGroup) content(main).findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.ll_icon_delete_1).performClick();
        // Deleting the first row asks for confirmation in a dialog fragment with this tag; OK must
        // leave only the first song queued.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("frag_dialog_server_song_not_local") != null);
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("frag_dialog_server_song_not_local");
        confirm.getDialog().findViewById(R.id.btn_alert_dialog_ok).performClick();
        waitFor(() -> box.queue.size() == 1 && shownSongs(main).equals(lower(Arrays.asList(first.name))));
    }

    @Test
    public void usbRecentAndDownloadingListsComeFromTheBox() throws Exception {
        installSongBook();
        SongBook.Song sung = SongBook.SONGS.get(3);
        box.recent.add(new KaraokeBoxStub.Entry(1, sung.id, sung.name, sung.singer.name, "", ""));
        // The recent list gets a song book entry and the USB file at index 1; both must appear on
        // the recent tab.
        box.recent.add(new KaraokeBoxStub.Entry(3, 2, box.usbFiles.get(1), "", "", ""));
        SongBook.Song waiting = SongBook.SONGS.get(5), downloading = SongBook.SONGS.get(6);
        box.downloadQueue.clear();
        // The waiting song has the value 0 and the downloading song has 40.
        box.downloadQueue.put(waiting.id, 0);
        box.downloadQueue.put(downloading.id, 40);
        MainActivity main = startConnectedMain();

        openTab(main, MainActivity.TAG_USB);
        waitFor(() -> shownSongs(main).containsAll(lower(box.usbFiles)));
        openTab(main, MainActivity.TAG_RECENT);
        waitFor(() -> shownSongs(main).containsAll(lower(Arrays.asList(sung.name, box.usbFiles.get(1)))));

        openTab(main, MainActivity.TAG_DOWNLOADING);
        waitFor(() -> shownSongs(main).size() == 2);
        ((android.view.ViewGroup) content(main).findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.ll_icon_delete_1).performClick();
        waitFor(() -> box.downloadQueue.size() == 1 && shownSongs(main).size() == 1);
        assertEquals(Integer.valueOf(40), box.downloadQueue.get(downloading.id));
    }

    @Test
    public void usbNamesAreAskedForOncePerPageWhileScrolling() throws Exception {
        installSongBook();
        // Adds Karaoke n.mp4 names from the current size plus one up to 25 files.
        for (int n = box.usbFiles.size() + 1; n <= 25; n++) box.usbFiles.add("Karaoke " + n + ".mp4");
        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_USB);
        waitFor(() -> rows(main) >= 10);
        // Each pass reaches the last row twice before the box answers.
        waitFor(() -> {
            list(main).scrollBy(0, 100000);
            list(main).scrollBy(0, -1);
            list(main).scrollBy(0, 100000);
            return rows(main) >= box.usbFiles.size();
        });
        Thread.sleep(500);
        waitFor(() -> true);
        // Frames starting with 101: are compared as a list and as a set; equal sizes mean no such
        // frame was sent twice.
        List<String> asked = box.received.stream().filter(frame -> frame.startsWith("101:")).collect(Collectors.toList());
        assertEquals(asked.size(), new HashSet<>(asked).size());
        // Every USB name must be listed once all pages are in.
        assertEquals(box.usbFiles.size(), rows(main));
    }

    @Test
    public void aYouTubeSongSungOnAnOlderBoxIsConfirmedWithoutACrash() throws Exception {
        // The box is restarted reporting version 62.
        restartBox(62);
        installSongBook();
        // A box older than 63 gives no video id in its lists.
        box.recent.add(new KaraokeBoxStub.Entry(2, 0, "Lạc Trôi", "Sơn Tùng", "", ""));
        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_RECENT);
        waitFor(() -> shownSongs(main).contains(lower("Lạc Trôi")));
        // Tapping the entry must bring up an alert dialog; after its positive button the test only
        // needs the dialog to close.
        content(main).findViewById(R.id.ll_song_1).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
