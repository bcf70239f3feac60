/*
 * Shows one page of a song list as six fixed rows, marking songs that are in the play queue,
 * greying songs not stored locally and showing download state and progress. The owner first hands
 * over the list, the page number and the singer; onCreateView then builds the rows and fills them.
 * While the fragment is started, EventBus events repaint parts of the page on the main thread.
 * Taps hide the keyboard or remove a song from the download queue. Long presses send play-now or
 * priority requests to the box through SocketManager.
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
import vn.os.remotehd.v2.event.DownloadProgressChangeEvent;
import vn.os.remotehd.v2.event.ListDownloadChangeEvent;
import vn.os.remotehd.v2.event.ListDownloadedChangeEvent;
import vn.os.remotehd.v2.event.UpdateSongNotLocalEvent;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.Singer;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;

/**
 * setListSong and setPosition must be called before the view is made, or setData and the other
 * page methods return early. Page p covers listSong indexes p*N to p*N+N-1, where N is
 * Constant.NUMBER_SONG_ONE_PAGE.
 */
public class PageSongDownloadingFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Used only to choose the "ft " prefix in setData; when it is null every singer name is shown
     * without a prefix.
     */
    private Singer singer;
    /**
     * Zero-based page number; with N = 6, position 2 covers indexes 12 to 17 of listSong.
     */
    int position;
    /**
     * The list is stored as given, so setLocal calls made here change the same Song objects that
     * the caller holds.
     */
    ArrayList<Song> listSong;
    /**
     * findView empties these lists and fills them again, so they hold the six rows of the
     * current view even when onCreateView runs a second time on the same instance.
     */
    ArrayList<LinearLayout> listLLSong = new ArrayList<>();
    ArrayList<TextView> listTVSongName = new ArrayList<>();
    ArrayList<TextView> listTVSingerName = new ArrayList<>();
    ArrayList<LinearLayout> listLlIconSelect = new ArrayList<>();
    ArrayList<LinearLayout> listLlIconSelected = new ArrayList<>();
    ArrayList<ImageView> listLineSong = new ArrayList<>();
    ArrayList<TextView> listTvSelect = new ArrayList<>();
    /**
     * These per-row fields are set and used only in findView; every other method reaches a row
     * through the lists above by its row index 0 to 5.
     */
    LinearLayout llSong1, llSong2, llSong3, llSong4, llSong5, llSong6;

    TextView tvSongName1, tvSongName2, tvSongName3, tvSongName4, tvSongName5, tvSongName6, tvSingerName1, tvSingerName2, tvSingerName3, tvSingerName4, tvSingerName5, tvSingerName6;

    LinearLayout llIconSelect1, llIconSelect2, llIconSelect3, llIconSelect4, llIconSelect5, llIconSelect6;

    LinearLayout llIconSelected1, llIconSelected2, llIconSelected3, llIconSelected4, llIconSelected5, llIconSelected6;

    ImageView lineSong1, lineSong2, lineSong3, lineSong4, lineSong5, lineSong6;

    TextView tvSelect1, tvSelect2, tvSelect3, tvSelect4, tvSelect5, tvSelect6;

    public void setSinger(Singer singer) {
        this.singer = singer;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListSong(ArrayList<Song> _listSong) {
        listSong = _listSong;
    }

    /**
     * Repaints every row so the gold marking follows the current play queue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlayListEvent(ChangePlayListEvent event) {
        setData();
    }

    /**
     * Greys the row of the song named in the event and recolours the other rows by their current
     * local flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSongNotLocalEvent(UpdateSongNotLocalEvent event) {
        updateSongLocal(event.songId);
    }

    /**
     * Writes the new percentage on the row whose song id matches, if that song is on this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressChangeEvent(DownloadProgressChangeEvent event) {
        onDownloadProgressChanged(event.id, event.progress);
    }

    /**
     * Resets the download label of each row to match Global.downloadQueue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDownloadChangeEvent(ListDownloadChangeEvent event) {
        onListDownloadChange();
    }

    /**
     * Reloads the local flag of each song on the page from the database and recolours the rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDownloadedChangeEvent(ListDownloadedChangeEvent event) {
        checkUiLocalSongs();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated and findView run before isFirstLoading is cleared, because
        // the page methods index into the row lists as soon as that guard is off.
        View v = inflater.inflate(R.layout.frag_page_song_downloading, container, false);
        findView(v);
        // Until this point setData, checkCountItemPage and the download handlers return at once;
        // afterwards they run on every call.
        isFirstLoading = false;
        setData();
        onListDownloadChange();
        // Runs last so rows beyond the end of the list are hidden after they have been filled.
        checkCountItemPage();
        return v;
    }

    /**
     * The six rows are hard-wired here, so Constant.NUMBER_SONG_ONE_PAGE must not exceed six or
     * the page loops will call get(i) past the end of these lists. The lists are emptied first,
     * because a page is given a new view each time its view is made again.
     */
    void findView(View v) {
        listLLSong.clear();
        listTVSongName.clear();
        listTVSingerName.clear();
        listLlIconSelect.clear();
        listLlIconSelected.clear();
        listLineSong.clear();
        listTvSelect.clear();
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
        // Every row gets both listeners; a long press returns true in onLongClick, so the plain
        // click does not also fire.
        for (LinearLayout llSong : listLLSong) {
            llSong.setOnLongClickListener(this);
        }
        llSong1.setOnClickListener(this);
        llSong2.setOnClickListener(this);
        llSong3.setOnClickListener(this);
        llSong4.setOnClickListener(this);
        llSong5.setOnClickListener(this);
        llSong6.setOnClickListener(this);
        llIconSelect1 = (LinearLayout) v.findViewById(R.id.ll_icon_select_1);
        listLlIconSelect.add(llIconSelect1);
        llIconSelect2 = (LinearLayout) v.findViewById(R.id.ll_icon_select_2);
        listLlIconSelect.add(llIconSelect2);
        llIconSelect3 = (LinearLayout) v.findViewById(R.id.ll_icon_select_3);
        listLlIconSelect.add(llIconSelect3);
        llIconSelect4 = (LinearLayout) v.findViewById(R.id.ll_icon_select_4);
        listLlIconSelect.add(llIconSelect4);
        llIconSelect5 = (LinearLayout) v.findViewById(R.id.ll_icon_select_5);
        listLlIconSelect.add(llIconSelect5);
        llIconSelect6 = (LinearLayout) v.findViewById(R.id.ll_icon_select_6);
        listLlIconSelect.add(llIconSelect6);
        llIconSelected1 = (LinearLayout) v.findViewById(R.id.ll_icon_selected_1);
        listLlIconSelected.add(llIconSelected1);
        llIconSelected2 = (LinearLayout) v.findViewById(R.id.ll_icon_selected_2);
        listLlIconSelected.add(llIconSelected2);
        llIconSelected3 = (LinearLayout) v.findViewById(R.id.ll_icon_selected_3);
        listLlIconSelected.add(llIconSelected3);
        llIconSelected4 = (LinearLayout) v.findViewById(R.id.ll_icon_selected_4);
        listLlIconSelected.add(llIconSelected4);
        llIconSelected5 = (LinearLayout) v.findViewById(R.id.ll_icon_selected_5);
        listLlIconSelected.add(llIconSelected5);
        llIconSelected6 = (LinearLayout) v.findViewById(R.id.ll_icon_selected_6);
        listLlIconSelected.add(llIconSelected6);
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
        tvSelect1 = (TextView) v.findViewById(R.id.tv_select_1);
        listTvSelect.add(tvSelect1);
        tvSelect2 = (TextView) v.findViewById(R.id.tv_select_2);
        listTvSelect.add(tvSelect2);
        tvSelect3 = (TextView) v.findViewById(R.id.tv_select_3);
        listTvSelect.add(tvSelect3);
        tvSelect4 = (TextView) v.findViewById(R.id.tv_select_4);
        listTvSelect.add(tvSelect4);
        tvSelect5 = (TextView) v.findViewById(R.id.tv_select_5);
        listTvSelect.add(tvSelect5);
        tvSelect6 = (TextView) v.findViewById(R.id.tv_select_6);
        listTvSelect.add(tvSelect6);
        // The delete icons are kept in no field; onClick tells them apart by id only.
        v.findViewById(R.id.ll_icon_delete_1).setOnClickListener(this);
        v.findViewById(R.id.ll_icon_delete_2).setOnClickListener(this);
        v.findViewById(R.id.ll_icon_delete_3).setOnClickListener(this);
        v.findViewById(R.id.ll_icon_delete_4).setOnClickListener(this);
        v.findViewById(R.id.ll_icon_delete_5).setOnClickListener(this);
        v.findViewById(R.id.ll_icon_delete_6).setOnClickListener(this);

    }

    /**
     * Rows whose index is past the end of listSong are left as they are; checkCountItemPage hides
     * them.
     */
    public void setData() {
        if (listSong == null || isFirstLoading) {
            return;
        }
        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            // Example: position 1 and i 4 with N = 6 give index 10.
            int index = position * Constant.NUMBER_SONG_ONE_PAGE + i;
            if (index < listSong.size()) {
                Song song = listSong.get(index);
                // A queued song gets the gold background and the selected icon; any other song
                // gets the select icon and a background that alternates by row, blue for rows 0, 2
                // and 4 and white for rows 1, 3 and 5.
                if (checkSongSelected(song)) {
                    listLLSong.get(i).setBackgroundResource(R.drawable.bg_song_item_normal_gold);
                    listLlIconSelect.get(i).setVisibility(View.GONE);
                    listLlIconSelected.get(i).setVisibility(View.VISIBLE);
                    // checkSongSelectedIsLocal writes local = 1 to the database when the flag is
                    // not yet 1, and this line sets the same flag in memory, so a queued song is
                    // drawn as local from here on.
                    if (!checkSongSelectedIsLocal(song)) {
                        song.setLocal(1);
                    }
                } else {
                    if (i % 2 == 0) {
                        listLLSong.get(i).setBackgroundResource(R.drawable.bg_song_item_normal_blue);
                    } else {
                        listLLSong.get(i).setBackgroundResource(R.drawable.bg_song_item_normal_white);
                    }
                    listLlIconSelect.get(i).setVisibility(View.VISIBLE);
                    listLlIconSelected.get(i).setVisibility(View.GONE);
                }
                // Colours are set on every fill because the rows are reused for whatever song sits
                // at that index.
                setUiLocalSong(song, i);
                listTVSongName.get(i).setText(song.getName());
                // When the singer name is null the row keeps whatever singer text it had before.
                if (song.getSingerName() != null) {
                    // Example: page singer "Anna" and song singer "Ben" show "ft BEN".
                    // Locale.ENGLISH keeps the upper-casing the same whatever the device language
                    // is.
                    if (singer != null && !singer.getName().equals(song.getSingerName())) {
                        listTVSingerName.get(i).setText("ft " + song.getSingerName().toUpperCase(Locale.ENGLISH));
                    } else {
                        listTVSingerName.get(i).setText(song.getSingerName().toUpperCase(Locale.ENGLISH));
                    }
                }
            }
        }
    }

    /**
     * Type 3 songs always get the dark colour whatever their local flag says; other songs turn
     * grey when local is 0 and dark otherwise.
     */
    private void setUiLocalSong(Song song, int index) {

        if (song.getType() == 3) {
            listTVSongName.get(index).setTextColor(Color.argb(255, 51, 51, 61));
            listTVSingerName.get(index).setTextColor(Color.argb(255, 51, 51, 61));
        } else if (song.getLocal() == 0) {
            listTVSongName.get(index).setTextColor(Color.GRAY);
            listTVSingerName.get(index).setTextColor(Color.GRAY);
        } else {
            listTVSongName.get(index).setTextColor(Color.argb(255, 51, 51, 61));
            listTVSingerName.get(index).setTextColor(Color.argb(255, 51, 51, 61));
        }
    }

    /**
     * Replaces the in-memory local flag of each song on the page with the database value, in both
     * directions, so it can undo the flag set in setData. It opens a new DbConnectionSongBook for
     * each row.
     */
    private void checkUiLocalSongs() {
        if (listSong == null || listSong.size() == 0) {
            return;
        }

        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            int index = position * Constant.NUMBER_SONG_ONE_PAGE + i;
            // Rows past the end of the list are skipped; the loop stops at the first missing
            // index.
            if (index >= listSong.size()) {
                break;
            }
            Song song = listSong.get(index);
            if (checkSongIsLocalFromDb(song)) {
                song.setLocal(1);
            } else {
                song.setLocal(0);
            }
            setUiLocalSong(song, i);
        }

    }

    /**
     * INVISIBLE, not GONE, keeps the space of the hidden rows, so the six positions stay fixed.
     * Example: with 14 songs, N = 6 and position 2, rows 0 and 1 show indexes 12 and 13, and rows
     * 2 to 5 are hidden along with their lines.
     */
    public void checkCountItemPage() {
        if (listSong == null || isFirstLoading) {
            return;
        }
        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            int index = position * Constant.NUMBER_SONG_ONE_PAGE + i;
            if (index < listSong.size()) {
                listLLSong.get(i).setVisibility(View.VISIBLE);
                listLineSong.get(i).setVisibility(View.VISIBLE);
            } else {
                listLLSong.get(i).setVisibility(View.INVISIBLE);
                listLineSong.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Example: id 42 and progress 37 set "37%" on the row holding song 42. Every row on the page
     * with that id is updated, not only the first one.
     */
    private void onDownloadProgressChanged(int id, int progress) {
        if (listSong == null || isFirstLoading) {
            return;
        }
        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            int index = position * Constant.NUMBER_SONG_ONE_PAGE + i;
            if (index >= listSong.size()) {
                break;
            }
            Song song = listSong.get(index);
            if (song.getId() == id) {
                listTvSelect.get(i).setText(progress + "%");
            }
        }
    }

    /**
     * Starts true and is set false once in onCreateView; nothing sets it back.
     */
    private boolean isFirstLoading = true;

    /**
     * A song missing from Global.downloadQueue shows the "select" label. A queued song whose value
     * is -2 or -1 shows "0%". Any other value leaves the label for the progress events to set.
     */
    private void onListDownloadChange() {
        if (listSong == null || isFirstLoading) {
            return;
        }
        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            int index = position * Constant.NUMBER_SONG_ONE_PAGE + i;
            if (index >= listSong.size()) {
                break;
            }
            Song song = listSong.get(index);
            if (!Global.downloadQueue.containsKey(song.getId())) {
                listTvSelect.get(i).setText(getContext().getString(R.string.select));
            } else {
                // The map value is unboxed to int here; the containsKey check above makes sure the
                // key is present.
                int downloadProgress = Global.downloadQueue.get(song.getId());
                if (downloadProgress == -2 || downloadProgress == -1) {
                    listTvSelect.get(i).setText("0%");
                }
            }
        }
    }

    /**
     * Sets local = 0 on the matching song, then recolours every row by its local flag alone.
     * Unlike setUiLocalSong it has no type 3 case, so a type 3 song with local 0 turns grey here.
     */
    private void updateSongLocal(int songId) {
        if (listSong == null || isFirstLoading) {
            return;
        }
        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            int index = position * Constant.NUMBER_SONG_ONE_PAGE + i;
            if (index >= listSong.size()) {
                break;
            }
            Song song = listSong.get(index);
            if (song.getId() == songId) {
                song.setLocal(0);
                listSong.get(index).setLocal(0);
            }
            if (song.getLocal() == 0) {
                listTVSongName.get(i).setTextColor(Color.GRAY);
                listTVSingerName.get(i).setTextColor(Color.GRAY);
            } else {
                listTVSongName.get(i).setTextColor(Color.argb(255, 51, 51, 61));
                listTVSingerName.get(i).setTextColor(Color.argb(255, 51, 51, 61));
            }

        }
    }

    @Override
    public void onClick(View v) {

        // Row ids map to row indexes 0 to 5 for selectSong; delete icon ids map to the same
        // indexes for onDeleteDownloadQueue.
        switch (v.getId()) {
            case R.id.ll_song_1:
                selectSong(0);
                break;
            case R.id.ll_song_2:
                selectSong(1);
                break;
            case R.id.ll_song_3:
                selectSong(2);
                break;
            case R.id.ll_song_4:
                selectSong(3);
                break;
            case R.id.ll_song_5:
                selectSong(4);
                break;
            case R.id.ll_song_6:
                selectSong(5);
                break;
            case R.id.ll_icon_delete_1:
                onDeleteDownloadQueue(0);
                break;
            case R.id.ll_icon_delete_2:
                onDeleteDownloadQueue(1);
                break;
            case R.id.ll_icon_delete_3:
                onDeleteDownloadQueue(2);
                break;
            case R.id.ll_icon_delete_4:
                onDeleteDownloadQueue(3);
                break;
            case R.id.ll_icon_delete_5:
                onDeleteDownloadQueue(4);
                break;
            case R.id.ll_icon_delete_6:
                onDeleteDownloadQueue(5);
                break;
        }
    }

    /**
     * A tap on a row only hides the soft keyboard; no request is sent from here.
     */
    private void selectSong(int positionItem) {
        hideKeyBoard();
    }

    /** A long press on a row offers to sing its song now or to give it priority. */
    @Override
    public boolean onLongClick(View v) {
        // The row index is taken from the list position of the pressed view, which matches the
        // order findView added the rows in.
        final int row = listLLSong.indexOf(v);
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{getString(R.string.text_sing_now), getString(R.string.priority)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the chosen item: 0 for sing now, 1 for priority.
                        if (which == 0) {
                            onPlayNow(row);
                        } else {
                            onPriority(row);
                        }
                    }
                }).show();
        return true;
    }

    /**
     * Only type 1 and type 3 songs get a confirmation dialog; any other type does nothing. The
     * request is sent only when the user presses OK.
     */
    public void onPlayNow(int positionItem) {

        final int index = position * Constant.NUMBER_SONG_ONE_PAGE + positionItem;
        if (index >= 0 && index < listSong.size()) {
            final Song songSelect = listSong.get(index);
            if (songSelect.getType() == 1) {
                DialogFragmentAlert.newInstance(getString(R.string.priority_song_confirm) + " " + songSelect.getName(), true, new DialogFragmentAlert.OnDialogClickListener() {
                    @Override
                    public void onClickOk() {
                        // For type 1 the id travels as a string with request code 7, and the
                        // analytics events are sent only on this path.
                        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 7, 0, String.valueOf(songSelect.getId()));
                        App.getInstance().sendEvent("Song", "Select song menu", getString(R.string.text_sing_now));
                        App.getInstance().sendEvent("Song", "Select song", songSelect.getName());
                    }

                    @Override
                    public void onClickCancel() {
                    }
                }).show(getFragmentManager(), "frag_dialog_play_now");


            } else if (songSelect.getType() == 3) {
                DialogFragmentAlert.newInstance(getString(R.string.priority_song_confirm) + " " + songSelect.getName(), true, new DialogFragmentAlert.OnDialogClickListener() {
                    @Override
                    public void onClickOk() {
                        // Example: song id 42 gives "3,42" sent with request code 102.
                        String params = "3," + songSelect.getId();
                        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 102, params);
                    }

                    @Override
                    public void onClickCancel() {
                    }
                }).show(getFragmentManager(), "frag_dialog_play_now");
            }
        }
    }

    /**
     * Unlike onPlayNow this sends at once, with no confirmation. Type 3 sends "2,<id>" with code
     * 102, type 1 sends the id with code 6, and the analytics events are logged for any song in
     * range, even one of neither type.
     */
    public void onPriority(int positionItem) {
        int index = position * Constant.NUMBER_SONG_ONE_PAGE + positionItem;
        if (index >= 0 && index < listSong.size()) {
            Song song = listSong.get(index);
            if (song.getType() == 3) {
                String params = "2," + song.getId();
                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 102, params);
            } else if (song.getType() == 1) {
                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 6, 0, String.valueOf(song.getId()));
            }
            App.getInstance().sendEvent("Song", "Select song menu", "Priority");
            App.getInstance().sendEvent("Song", "Select song", song.getName());
        }
    }

    /**
     * A queue entry matches only when its id equals the song's id and both are type 1 or both are
     * type 3. A type 1 song and a type 3 song with the same id do not match. A null or empty queue
     * gives false.
     */
    private boolean checkSongSelected(Song song) {
        if (Global.playQueue != null && Global.playQueue.size() > 0) {
            for (SongPlay songPlay : Global.playQueue) {
                if (songPlay.getType() == 1 && songPlay.getId() == song.getId() && song.getType() == 1) {
                    return true;
                } else if (songPlay.getType() == 3 && song.getType() == 3 && song.getId() == songPlay.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the in-memory flag is already 1. Otherwise it stores local = 1 for the
     * song in the database, if an activity is attached, and returns false so setData also sets the
     * flag in memory.
     */
    private boolean checkSongSelectedIsLocal(Song song) {
        if (song.getLocal() == 1) {
            return true;
        }
        if (getActivity() != null) {
            new DbConnectionSongBook(getActivity()).updateSongLocal(song.getId(), 1);
        }
        return false;
    }

    /**
     * Only a stored value of exactly 1 counts as local; any other value means not local.
     */
    private boolean checkSongIsLocalFromDb(Song song) {
        int local = new DbConnectionSongBook(getActivity()).getSongLocal(song.getId());
        return local == 1;
    }

    @Override
    public void onStart() {
        // Registering here and unregistering in onStop means events are received only while the
        // fragment is started. Updates sent while it is stopped are not seen, and the page shows
        // them only when it is rebuilt or the next event arrives.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends request code 100 with the song id for the row; this page does not change its own UI
     * here.
     */
    public void onDeleteDownloadQueue(int positionItem) {
        int index = position * Constant.NUMBER_SONG_ONE_PAGE + positionItem;
        if (index >= 0 && index < listSong.size()) {
            Song song = listSong.get(index);
            SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 100, String.valueOf(song.getId()));
        }
    }

    /**
     * Nothing is done when no view in the activity has focus.
     */
    private void hideKeyBoard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
