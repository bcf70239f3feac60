/*
 * Shows one page of a song list as six fixed rows. Each row has a song name, a singer name, a
 * divider line, a priority control and an ll_icon_delete control. The host gives the fragment its
 * page index, its list and an optional singer. onCreateView binds the row views into four lists
 * that share one zero-based row order, fills them with the page's slice of songs, and hides rows
 * that have no song. While the fragment is started, EventBus events refresh the text, the
 * local-state colours and the download flags. Taps and long presses turn a row into a request sent
 * through SocketManager, chosen by the song's type.
 */
package vn.os.remotehd.v2.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dialog.DialogFragmentAlert;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.event.ChangePlayListEvent;
import vn.os.remotehd.v2.event.ListDownloadedChangeEvent;
import vn.os.remotehd.v2.event.UpdateSongNotLocalEvent;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.Singer;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;

public class PageSongSelectedFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Zero-based page index; row i of this page shows listSong entry position *
     * NUMBER_SONG_ONE_PAGE + i.
     */
    int position;
    /**
     * Optional; when set, rows whose singer name differs from this singer's name get an "ft "
     * prefix.
     */
    private Singer singer;
    /**
     * The whole list, not just this page's slice; every method indexes into it through the page
     * offset and bounds-checks against its size.
     */
    ArrayList<Song> listSong;

    LinearLayout llSong1, llSong2, llSong3, llSong4, llSong5, llSong6;
    /**
     * Filled by findView in row order, so index i here and in the three other row lists is the
     * same row i.
     */
    ArrayList<LinearLayout> listLLSong = new ArrayList<>();
    TextView tvSongName1, tvSongName2, tvSongName3, tvSongName4,
            tvSongName5, tvSongName6;
    ArrayList<TextView> listTVSongName = new ArrayList<>();

    TextView tvSingerName1, tvSingerName2, tvSingerName3, tvSingerName4,
            tvSingerName5, tvSingerName6;
    ArrayList<TextView> listTVSingerName = new ArrayList<>();

    ImageView lineSong1, lineSong2, lineSong3, lineSong4,
            lineSong5, lineSong6;
    ArrayList<ImageView> listLineSong = new ArrayList<>();

    /**
     * Stays true until onCreateView has bound the views; setData, checkCountItemPage and
     * updateSongLocal return early while it is true so they never index the still-empty row lists.
     */
    private boolean isFirstLoading = true;

    public void setSinger(Singer singer) {
        this.singer = singer;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListSong(ArrayList<Song> listSong) {
        this.listSong = listSong;
    }

    /**
     * Subscribers run on the main thread because every handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlayListEvent(ChangePlayListEvent event) {
        // A play-list change only re-runs setData, which rewrites text; colours and row visibility
        // are left as they are.
        setData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSongNotLocalEvent(UpdateSongNotLocalEvent event) {
        updateSongLocal(event.songId);
    }

    /**
     * This handler reaches checkUiLocalSongs, which has no isFirstLoading guard; that holds up
     * because registration happens in onStart, after onCreateView has filled the row lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDownloadedChangeEvent(ListDownloadedChangeEvent event) {
        checkUiLocalSongs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findView must run before isFirstLoading is cleared and before setData, which reads the
        // row lists it fills.
        View v = inflater.inflate(R.layout.frag_page_song_selected, container, false);
        findView(v);
        // Cleared before setData so that its early-return guard lets the first fill through.
        isFirstLoading = false;
        setData();
        checkCountItemPage();
        return v;
    }

    /**
     * Each add() call must follow its lookup in row order 1 to 6. The onClick switch and every
     * loop address rows by that same zero-based order. The lists are emptied first, because a page
     * is given a new view each time its view is made again.
     */
    void findView(View v) {
        listLLSong.clear();
        listTVSongName.clear();
        listTVSingerName.clear();
        listLineSong.clear();
        tvSongName1 = (TextView) v.findViewById(R.id.tv_song_name_1);
        listTVSongName.add(tvSongName1);
        tvSongName2 = (TextView) v.findViewById(R.id.tv_song_name_2);
        listTVSongName.add(tvSongName2);
        tvSongName3 = (TextView) v.findViewById(R.id.tv_song_name_3);
        listTVSongName.add(tvSongName3);
        tvSongName4 = (TextView) v.findViewById(R.id.tv_song_name_4);
        listTVSongName.add(tvSongName4);
        tvSongName5 = (TextView) v.findViewById(R.id.tv_song_name_5);
        listTVSongName.add(tvSongName5);
        tvSongName6 = (TextView) v.findViewById(R.id.tv_song_name_6);
        listTVSongName.add(tvSongName6);
        tvSingerName1 = (TextView) v.findViewById(R.id.tv_singer_name_1);
        listTVSingerName.add(tvSingerName1);
        tvSingerName2 = (TextView) v.findViewById(R.id.tv_singer_name_2);
        listTVSingerName.add(tvSingerName2);
        tvSingerName3 = (TextView) v.findViewById(R.id.tv_singer_name_3);
        listTVSingerName.add(tvSingerName3);
        tvSingerName4 = (TextView) v.findViewById(R.id.tv_singer_name_4);
        listTVSingerName.add(tvSingerName4);
        tvSingerName5 = (TextView) v.findViewById(R.id.tv_singer_name_5);
        listTVSingerName.add(tvSingerName5);
        tvSingerName6 = (TextView) v.findViewById(R.id.tv_singer_name_6);
        listTVSingerName.add(tvSingerName6);

        llSong1 = (LinearLayout) v.findViewById(R.id.ll_song_1);
        listLLSong.add(llSong1);
        llSong2 = (LinearLayout) v.findViewById(R.id.ll_song_2);
        listLLSong.add(llSong2);
        llSong3 = (LinearLayout) v.findViewById(R.id.ll_song_3);
        listLLSong.add(llSong3);
        llSong4 = (LinearLayout) v.findViewById(R.id.ll_song_4);
        listLLSong.add(llSong4);
        llSong5 = (LinearLayout) v.findViewById(R.id.ll_song_5);
        listLLSong.add(llSong5);
        llSong6 = (LinearLayout) v.findViewById(R.id.ll_song_6);
        listLLSong.add(llSong6);
        for (LinearLayout llSong : listLLSong) {
            llSong.setOnLongClickListener(this);
        }

        lineSong1 = (ImageView) v.findViewById(R.id.line_song_1);
        listLineSong.add(lineSong1);
        lineSong2 = (ImageView) v.findViewById(R.id.line_song_2);
        listLineSong.add(lineSong2);
        lineSong3 = (ImageView) v.findViewById(R.id.line_song_3);
        listLineSong.add(lineSong3);
        lineSong4 = (ImageView) v.findViewById(R.id.line_song_4);
        listLineSong.add(lineSong4);
        lineSong5 = (ImageView) v.findViewById(R.id.line_song_5);
        listLineSong.add(lineSong5);
        lineSong6 = (ImageView) v.findViewById(R.id.line_song_6);
        listLineSong.add(lineSong6);

        v.findViewById(R.id.rl_prio_1).setOnClickListener(this);
        v.findViewById(R.id.rl_prio_2).setOnClickListener(this);
        v.findViewById(R.id.rl_prio_3).setOnClickListener(this);
        v.findViewById(R.id.rl_prio_4).setOnClickListener(this);
        v.findViewById(R.id.rl_prio_5).setOnClickListener(this);
        v.findViewById(R.id.rl_prio_6).setOnClickListener(this);

        v.findViewById(R.id.ll_icon_delete_1).setOnClickListener(this);
        v.findViewById(R.id.ll_icon_delete_2).setOnClickListener(this);
        v.findViewById(R.id.ll_icon_delete_3).setOnClickListener(this);
        v.findViewById(R.id.ll_icon_delete_4).setOnClickListener(this);
        v.findViewById(R.id.ll_icon_delete_5).setOnClickListener(this);
        v.findViewById(R.id.ll_icon_delete_6).setOnClickListener(this);
    }

    public void setData() {

        // Rows past the end of the list keep whatever text they had; checkCountItemPage hides them
        // instead.
        if (listSong == null || isFirstLoading) {
            return;
        }

        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            // Worked example, if NUMBER_SONG_ONE_PAGE is 6: page 2, row 3 gives 2*6+3 = 15, shown
            // as "16 - name" because the label counts from 1.
            int itemPosition = position*Constant.NUMBER_SONG_ONE_PAGE + i;

            if (itemPosition < listSong.size()) {
                Song song = listSong.get(itemPosition);
                listTVSongName.get(i).setText((itemPosition+1) + " - " + song.getName());

                if (song.getSingerName() != null) {
                    // Example: singer "A" with a song whose singer name is "b" shows "ft B"; with
                    // no singer set, or with matching names, it shows just "B". Names are
                    // upper-cased with the English locale so the result does not depend on the
                    // device language.
                    if (singer != null && !singer.getName().equals(song.getSingerName())) {
                        listTVSingerName.get(i).setText("ft " + song.getSingerName().toUpperCase(Locale.ENGLISH));
                    } else {
                        listTVSingerName.get(i).setText(song.getSingerName().toUpperCase(Locale.ENGLISH));
                    }
                }
            }

        }
    }

    private void setUiLocalSong(Song song, int row) {
        // Type 3 songs get the dark colour (RGB 51, 51, 61) whatever their local flag; other types
        // are grey when the flag is 0 and dark otherwise.
        if (song.getType() == 3) {
            listTVSongName.get(row).setTextColor(Color.argb(255, 51, 51, 61));
            listTVSingerName.get(row).setTextColor(Color.argb(255, 51, 51, 61));
        } else {
            if (song.getLocal() == 0) {
                listTVSongName.get(row).setTextColor(Color.GRAY);
                listTVSingerName.get(row).setTextColor(Color.GRAY);
            } else {
                listTVSongName.get(row).setTextColor(Color.argb(255, 51, 51, 61));
                listTVSingerName.get(row).setTextColor(Color.argb(255, 51, 51, 61));
            }
        }
    }

    /**
     * Reads each song's local state from the database, stores it on the Song object in the shared
     * list, then recolours its row.
     */
    private void checkUiLocalSongs() {
        if (listSong == null || listSong.size() == 0) {
            return;
        }

        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            int index = position * Constant.NUMBER_SONG_ONE_PAGE + i;
            // The page's slice ends at the list end, so the loop stops there rather than skipping
            // ahead.
            if (index >= listSong.size()) {
                return;
            }

            Song song = listSong.get(index);
            // Each call opens a new DbConnectionSongBook, so a full page costs one query per row.
            boolean isLocal = checkSongIsLocalFromDb(song);
            if (isLocal) {
                song.setLocal(1);
            } else {
                song.setLocal(0);
            }
            setUiLocalSong(song, i);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each empty row's space, so the layout of the rows that are
     * shown does not shift. Example with 6 per page and 8 songs: page 1 shows rows 0 and 1
     * (indexes 6 and 7) and hides rows 2 to 5.
     */
    public void checkCountItemPage() {
        if (listSong == null || isFirstLoading) {
            return;
        }

        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            int itemPosition = position * Constant.NUMBER_SONG_ONE_PAGE + i;
            if (itemPosition < listSong.size()) {
                listLLSong.get(i).setVisibility(View.VISIBLE);
                listLineSong.get(i).setVisibility(View.VISIBLE);
            } else {
                listLLSong.get(i).setVisibility(View.INVISIBLE);
                listLineSong.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Marks the song with this id as not local, then recolours every row on the page: grey for a
     * local flag of 0, white otherwise.
     */
    private void updateSongLocal(int songId) {
        if (listSong == null || isFirstLoading) {
            return;
        }

        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            int itemPosition = position * Constant.NUMBER_SONG_ONE_PAGE + i;
            // Returns at the first index past the list end, which is where this page's slice
            // stops.
            if (itemPosition >= listSong.size()) {
                return;
            }
            Song song = listSong.get(itemPosition);

            if (song.getId() == songId) {
                song.setLocal(0);
                listSong.get(itemPosition).setLocal(0);
            }

            if (song.getLocal() == 0) {
                listTVSongName.get(i).setTextColor(Color.GRAY);
                listTVSingerName.get(i).setTextColor(Color.GRAY);
            } else {
                listTVSongName.get(i).setTextColor(Color.WHITE);
                listTVSingerName.get(i).setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each control's id to its zero-based row, which must match the order findView used.
        switch (v.getId()) {
            case R.id.ll_icon_delete_1:
                selectSong(0);
                break;
            case R.id.ll_icon_delete_2:
                selectSong(1);
                break;
            case R.id.ll_icon_delete_3:
                selectSong(2);
                break;
            case R.id.ll_icon_delete_4:
                selectSong(3);
                break;
            case R.id.ll_icon_delete_5:
                selectSong(4);
                break;
            case R.id.ll_icon_delete_6:
                selectSong(5);
                break;
            case R.id.rl_prio_1:
                onPriority(0);
                break;
            case R.id.rl_prio_2:
                onPriority(1);
                break;
            case R.id.rl_prio_3:
                onPriority(2);
                break;
            case R.id.rl_prio_4:
                onPriority(3);
                break;
            case R.id.rl_prio_5:
                onPriority(4);
                break;
            case R.id.rl_prio_6:
                onPriority(5);
                break;
        }
    }

    private void selectSong(int row){
        // Any exception in the body is caught and ignored, so a failing tap sends nothing and
        // shows nothing.
        try {
            hideKeyBoard();
            int index = position * Constant.NUMBER_SONG_ONE_PAGE + row;
            // Row offsets past the list end, such as a tap on a hidden row, are ignored.
            if (index >= 0 && index < listSong.size()) {
                Song song = listSong.get(index);
                if (song.getType() == 3) {
                    // For type 3 songs the payload is "1," followed by the id, sent under code
                    // 102; type 1 songs send the id alone under code 8. Other types send nothing.
                    String data = "1," + song.getId();
                    SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 102,
                            data);
                } else if (song.getType() == 1) {
                    SocketManager.getInstance()
                            .sendRequestControlBox(getActivity(), (short) 8,
                                    0, String.valueOf(song.getId()));
                    App.getInstance().sendEvent("Song", "Select song", song.getName());
                }
            }
        } catch (Exception e){

        }
    }

    /** A long press on a row offers to sing its song now. */
    @Override
    public boolean onLongClick(View v) {
        // Because the rows were added in order, indexOf gives the same zero-based row that the
        // click handlers use.
        final int row = listLLSong.indexOf(v);
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{getString(R.string.text_sing_now)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPlayNow(row);
                    }
                }).show();
        return true;
    }

    /**
     * @param row là vị trí của bài hát trong page tương ứng từ 0 - 5.
     */
    public void onPlayNow(final int row) {
        int index = position*Constant.NUMBER_SONG_ONE_PAGE + row;
        // Out-of-range rows and songs of types other than 1 and 3 open no dialog.
        if (index >= 0 && index < listSong.size()) {
            final Song songSelect = listSong.get(index);
            // Both branches ask for confirmation first; cancelling does nothing. On OK, type 1
            // sends the id under code 7, and type 3 sends "3," plus the id under code 102.
            if (songSelect.getType() == 1) {
                DialogFragmentAlert.newInstance(getString(R.string.priority_song_confirm)+" "
                        + songSelect.getName(), true, new DialogFragmentAlert.OnDialogClickListener() {
                    @Override
                    public void onClickOk() {
                        SocketManager.getInstance()
                                .sendRequestControlBox(getActivity(), (short) 7,
                                        0, String.valueOf(songSelect.getId()));
                        App.getInstance().sendEvent("Song", "Select song menu"
                                , getString(R.string.text_sing_now));
                        App.getInstance().sendEvent("Song", "Select song", songSelect.getName());
                    }

                    @Override
                    public void onClickCancel() {
                    }
                }).show(getFragmentManager(), "frag_dialog_play_now");
            } else if (songSelect.getType() == 3) {
                DialogFragmentAlert.newInstance(getString(R.string.priority_song_confirm)+" "
                        + songSelect.getName(), true, new DialogFragmentAlert.OnDialogClickListener() {
                    @Override
                    public void onClickOk() {
                        String data = "3," + songSelect.getId();
                        SocketManager.getInstance().sendRequestControlBox(getActivity(),
                                (short) 102, data);
                    }

                    @Override
                    public void onClickCancel() {
                    }
                }).show(getFragmentManager(), "frag_dialog_play_now");
            }
        }
    }

    /**
     * Unlike selectSong and onPlayNow, this sends at once with no dialog. Type 3 uses payload "2,"
     * plus the id under code 102, and type 1 uses the id under code 6.
     */
    public void onPriority(int row) {
        int index = position * Constant.NUMBER_SONG_ONE_PAGE + row;

        if (index >= 0 && index < listSong.size()) {
            Song song = listSong.get(index);
            if (song.getType() == 3) {
                String data = "2," + song.getId();
                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 102,
                        data);
            } else if (song.getType() == 1) {
                SocketManager.getInstance()
                        .sendRequestControlBox(getActivity(), (short) 6,
                                0, String.valueOf(song.getId()));
            }
            // These analytics events fire for any song in range, whatever its type, even when no
            // request was sent.
            App.getInstance().sendEvent("Song", "Select song menu", "Priority");
            App.getInstance().sendEvent("Song", "Select song", song.getName());
        }

    }

    /**
     * True when the play queue holds an entry with the same id where both the entry and the song
     * are type 1, or both are type 3. Songs of other types, and an empty or null queue, give
     * false.
     */
    private boolean checkSongSelected(Song song) {
        if (Global.playQueue != null && Global.playQueue.size() > 0) {
            for (SongPlay songPlay : Global.playQueue) {
                if (songPlay.getType() == 1 && songPlay.getId() == song.getId()
                        && song.getType() == 1) {
                    return true;
                }

                if (songPlay.getType() == 3 && song.getType() == 3 &&
                        song.getId() == songPlay.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when the song's in-memory flag is 1. Otherwise, if the fragment is
     * attached, it writes 1 for this id to the database, and it returns false either way.
     */
    private boolean checkSongSelectedIsLocal(Song song) {
        if (song.getLocal() == 1) {
            return true;
        } else {
            if (getActivity() != null) {
                DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(getActivity());
                dbConnectionSongBook.updateSongLocal(song.getId(), 1);
            }
        }
        return false;
    }

    private boolean checkSongIsLocalFromDb(Song song) {
        DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(getActivity());
        // Only a stored value of exactly 1 counts as local.
        return dbConnectionSongBook.getSongLocal(song.getId()) == 1;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events arrive only while the fragment is started;
        // registering twice without that pairing would make EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void hideKeyBoard() {
        // With nothing focused there is no window token to pass, so the keyboard is left alone.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
