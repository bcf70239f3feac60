package vn.os.remotehd.v2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.stub.KaraokeBoxStub;
import vn.os.remotehd.v2.stub.SongBook;
import vn.os.remotehd.v2.vertical.fragment.YoutubeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The vertical/ lists that MainActivity shows in portrait. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class PortraitTest extends BoxTestSupport {

    @Test
    public void theSongListShowsTheSongBookAndATapQueuesASong() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();
        waitFor(() -> shownSongs(main).size() >= 6);
        String name = text(main, R.id.tv_song_name_1);

        main.findViewById(R.id.ll_song_1).performClick();
        waitFor(() -> box.queue.size() == 1 && lower(name).equals(lower(box.queue.get(0).title)));
        openTab(main, MainActivity.TAG_SELECTED);
        waitFor(() -> shownSongs(main).contains(lower(name)));
    }

    @Test
    public void aSingerAndACategoryOpenTheirSongsAndBackShowsTheirTabAgain() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();

        openTab(main, MainActivity.TAG_SINGERS);
        waitFor(() -> !text(main, R.id.tv_singer_name_1).isEmpty());
        SongBook.Singer singer = SongBook.SINGERS.stream().filter(s -> s.name.equals(text(main, R.id.tv_singer_name_1))).findFirst().get();
        content(main).findViewById(R.id.ll_singer_1).performClick();
        waitFor(() -> shownSongs(main).size() == SongBook.SONGS.stream().filter(song -> song.singer == singer).count());
        main.onBackPressed();
        assertTrue(main.findViewById(R.id.ll_singer_filter).isShown());

        openTab(main, MainActivity.TAG_CATEGORIES);
        GridView categories = (GridView) main.findViewById(R.id.gv_categories);
        waitFor(() -> categories.getChildCount() > 0);
        String categoryName = ((android.widget.TextView) categories.getChildAt(0).findViewById(R.id.tv_category_1)).getText().toString();
        SongBook.Category category = SongBook.CATEGORIES.stream().filter(c -> c.name.equals(categoryName)).findFirst().get();
        categories.getChildAt(0).findViewById(R.id.ll_category_1).performClick();
        waitFor(() -> shownSongs(main).size() == SongBook.SONGS.stream().filter(song -> song.catId == category.id).count());
        main.onBackPressed();
        assertTrue(categories.isShown() && marked(main, MainActivity.TAG_CATEGORIES));
    }

    private static boolean marked(MainActivity main, String tab) {
        return ((ColorDrawable) main.findViewById(R.id.ll_tabs).findViewWithTag(tab).getBackground()).getColor() != Color.TRANSPARENT;
    }

    @Test
    public void searchFindsASongOrOffersYouTube() throws Exception {
        installSongBook();
        MainActivity main = startConnectedMain();

        search(main, "HNMT");
        waitFor(() -> shownSongs(main).contains(lower("Hà Nội Mùa Thu")));
        search(main, "lạc trôi");
        waitFor(() -> main.findViewById(R.id.btn_go_to_youtube).isShown());
        main.findViewById(R.id.btn_go_to_youtube).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof YoutubeFragment);
        assertTrue(marked(main, MainActivity.TAG_ONLINE_MUSIC));
        waitFor(() -> text(main, R.id.tv_name).equals("Lạc Trôi Official Music Video"));
    }

    @Test
    public void priorityAndCancelOnTheQueueChangeTheBoxQueue() throws Exception {
        installSongBook();
        SongBook.Song first = SongBook.SONGS.get(0), second = SongBook.SONGS.get(1);
        box.queue.add(new KaraokeBoxStub.Entry(1, first.id, first.name, first.singer.name, "", ""));
        box.queue.add(new KaraokeBoxStub.Entry(1, second.id, second.name, second.singer.name, "", ""));
        MainActivity main = startConnectedMain();
        openTab(main, MainActivity.TAG_SELECTED);
        waitFor(() -> shownSongs(main).equals(lower(Arrays.asList(first.name, second.name))));

        View secondRow = ((android.view.ViewGroup) content(main).findViewById(R.id.listview)).getChildAt(1);
        secondRow.findViewById(R.id.ll_prior).performClick();
        waitFor(() -> box.queue.get(0).id == second.id && shownSongs(main).equals(lower(Arrays.asList(second.name, first.name))));

        ((android.view.ViewGroup) content(main).findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.ll_icon_delete_1).performClick();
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
        box.recent.add(new KaraokeBoxStub.Entry(3, 2, box.usbFiles.get(1), "", "", ""));
        SongBook.Song waiting = SongBook.SONGS.get(5), downloading = SongBook.SONGS.get(6);
        box.downloadQueue.clear();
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
}
