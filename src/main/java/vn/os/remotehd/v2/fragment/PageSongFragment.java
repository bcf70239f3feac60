/*
 * Shows one page of a shared song list as six fixed rows, marking each song as queued (gold
 * background, numbered by its place in Global.playQueue) or not, dimming songs not held locally,
 * and showing download progress in each row's select label. The owner calls setListSong,
 * setPosition and setSinger, and onCreateView binds the rows into parallel lists. Every refresh
 * then maps row i to list index position * Constant.NUMBER_SONG_ONE_PAGE + i. EventBus events,
 * received only between onStart and onStop, redraw just the affected rows. Taps and long presses
 * send queue requests for the row's song through SocketManager, and the local flag is kept both on
 * the shared Song objects and in the song book database.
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
import vn.os.remotehd.v2.event.SelectSongStateChangedEvent;
import vn.os.remotehd.v2.event.UpdateSongNotLocalEvent;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.Singer;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;

/**
 * Page song fragment
 */
public class PageSongFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Each numbered view is also added, in row order, to the matching list below, so the numbered
     * fields and the lists point at the same six rows.
     */
    TextView tvSongName1,tvSongName2,tvSongName3,tvSongName4,tvSongName5,tvSongName6;
    TextView tvSingerName1,tvSingerName2,tvSingerName3,tvSingerName4,tvSingerName5,tvSingerName6;
    LinearLayout llIconSelect1,llIconSelect2,llIconSelect3,llIconSelect4,llIconSelect5,llIconSelect6;
    LinearLayout llIconSelected1,llIconSelected2,llIconSelected3,llIconSelected4,llIconSelected5,llIconSelected6;
    LinearLayout llSong1, llSong2, llSong3, llSong4, llSong5, llSong6;
    ImageView lineSong1,lineSong2,lineSong3,lineSong4,lineSong5,lineSong6;
    /**
     * Parallel lists filled by findView, where index i is row i on this page. Refresh loops call
     * get(i) for i below Constant.NUMBER_SONG_ONE_PAGE, so get throws if that constant is larger
     * than the six rows bound here.
     */
    ArrayList<LinearLayout> listLLSong = new ArrayList<>();
    ArrayList<TextView> listTVSongName = new ArrayList<>();
    ArrayList<TextView> listTVSingerName = new ArrayList<>();
    ArrayList<LinearLayout> listLlIconSelect = new ArrayList<>();
    ArrayList<LinearLayout> listLlIconSelected = new ArrayList<>();
    ArrayList<ImageView> listLineSong = new ArrayList<>();
    ArrayList<TextView> listTvSelect = new ArrayList<>();

    TextView tvSelect1,tvSelect2,tvSelect3,tvSelect4,tvSelect5,tvSelect6;


    /**
     * The whole list is shared by all pages, and this page shows only its slice. The refresh
     * methods return early while it is null.
     */
    ArrayList<Song> listSong;
    /**
     * position of song page in viewpager
     */
    int position;
    /**
     * Data of fragment
     */
    private Singer singer;



    /**
     * Stays true until onCreateView has bound the row views. The refresh methods return while it
     * is true, so events or setData calls that arrive earlier never touch the empty row lists.
     */
    private boolean isFirstLoading = true;

    public PageSongFragment() {
        // need default constructor
    }

    /**
     * Used only by setData, to decide whether a song's singer is shown with the "ft " prefix.
     */
    public void setSinger(Singer singer) {
        this.singer = singer;
    }

    /**
     * Page index into listSong. For example, if NUMBER_SONG_ONE_PAGE were 6, page 2 would show
     * list indices 12 to 17.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Only the reference is stored, so setLocal calls made by this page change Song objects that
     * other holders of the same list also see.
     */
    public void setListSong(ArrayList<Song> listSong) {
        this.listSong = listSong;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlayListEvent(ChangePlayListEvent event) {
        // A play-queue change can renumber or reselect any row, so the whole page is redrawn
        // rather than a single row.
        setData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSongNotLocalEvent(UpdateSongNotLocalEvent event) {
        updateSongLocal(event.songId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressChangeEvent(DownloadProgressChangeEvent event) {
        onDownloadProgressChanged(event.id, event.progress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDownloadChangeEvent(ListDownloadChangeEvent event) {
        onListDownloadChange();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDownloadedChangeEvent(ListDownloadedChangeEvent event) {
        // Rereads every visible row's local flag from the database, because the downloaded set may
        // have changed for any of them.
        checkUiLocalSongs();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelecteSongStateChangedEvebt(SelectSongStateChangedEvent event) {
        onSelectSongStateChanged(event.songId, event.type, event.state);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: rows must be bound before isFirstLoading is cleared, and it
        // must be cleared before setData and the others run, since they return early while it is
        // true.
        View view = inflater.inflate(R.layout.frag_page_song, container, false);
        findView(view);
        isFirstLoading = false;
        setData();
        onListDownloadChange();
        // Hides the rows that have no song, as on a last page that is only partly filled.
        checkCountItemPage();
        return view;
    }

    /**
     * The row lists are emptied first, because a page is given a new view each time its view is
     * made again.
     */
    void findView(View view) {
        listLLSong.clear();
        listTVSongName.clear();
        listTVSingerName.clear();
        listLlIconSelect.clear();
        listLlIconSelected.clear();
        listLineSong.clear();
        listTvSelect.clear();
        tvSongName1 = view.findViewById(R.id.tv_song_name_1);
        listTVSongName.add(tvSongName1);
        tvSongName2 = view.findViewById(R.id.tv_song_name_2);
        listTVSongName.add(tvSongName2);
        tvSongName3 = view.findViewById(R.id.tv_song_name_3);
        listTVSongName.add(tvSongName3);
        tvSongName4 = view.findViewById(R.id.tv_song_name_4);
        listTVSongName.add(tvSongName4);
        tvSongName5 = view.findViewById(R.id.tv_song_name_5);
        listTVSongName.add(tvSongName5);
        tvSongName6 = view.findViewById(R.id.tv_song_name_6);
        listTVSongName.add(tvSongName6);

        tvSingerName1 = view.findViewById(R.id.tv_singer_name_1);
        listTVSingerName.add(tvSingerName1);
        tvSingerName2 = view.findViewById(R.id.tv_singer_name_2);
        listTVSingerName.add(tvSingerName2);
        tvSingerName3 = view.findViewById(R.id.tv_singer_name_3);
        listTVSingerName.add(tvSingerName3);
        tvSingerName4 = view.findViewById(R.id.tv_singer_name_4);
        listTVSingerName.add(tvSingerName4);
        tvSingerName5 = view.findViewById(R.id.tv_singer_name_5);
        listTVSingerName.add(tvSingerName5);
        tvSingerName6 = view.findViewById(R.id.tv_singer_name_6);
        listTVSingerName.add(tvSingerName6);

        llSong1 = view.findViewById(R.id.ll_song_1);
        listLLSong.add(llSong1);
        llSong2 = view.findViewById(R.id.ll_song_2);
        listLLSong.add(llSong2);
        llSong3 = view.findViewById(R.id.ll_song_3);
        listLLSong.add(llSong3);
        llSong4 = view.findViewById(R.id.ll_song_4);
        listLLSong.add(llSong4);
        llSong5 = view.findViewById(R.id.ll_song_5);
        listLLSong.add(llSong5);
        llSong6 = view.findViewById(R.id.ll_song_6);
        listLLSong.add(llSong6);
        // One listener serves all six rows for long presses; onLongClick finds the row with
        // indexOf.
        for (LinearLayout llSong : listLLSong) {
            llSong.setOnLongClickListener(this);
        }
        // Taps are told apart by view id in onClick.
        llSong1.setOnClickListener(this);
        llSong2.setOnClickListener(this);
        llSong3.setOnClickListener(this);
        llSong4.setOnClickListener(this);
        llSong5.setOnClickListener(this);
        llSong6.setOnClickListener(this);

        llIconSelect1 = view.findViewById(R.id.ll_icon_select_1);
        listLlIconSelect.add(llIconSelect1);
        llIconSelect2 = view.findViewById(R.id.ll_icon_select_2);
        listLlIconSelect.add(llIconSelect2);
        llIconSelect3 = view.findViewById(R.id.ll_icon_select_3);
        listLlIconSelect.add(llIconSelect3);
        llIconSelect4 = view.findViewById(R.id.ll_icon_select_4);
        listLlIconSelect.add(llIconSelect4);
        llIconSelect5 = view.findViewById(R.id.ll_icon_select_5);
        listLlIconSelect.add(llIconSelect5);
        llIconSelect6 = view.findViewById(R.id.ll_icon_select_6);
        listLlIconSelect.add(llIconSelect6);

        llIconSelected1 = view.findViewById(R.id.ll_icon_selected_1);
        listLlIconSelected.add(llIconSelected1);
        llIconSelected2 = view.findViewById(R.id.ll_icon_selected_2);
        listLlIconSelected.add(llIconSelected2);
        llIconSelected3 = view.findViewById(R.id.ll_icon_selected_3);
        listLlIconSelected.add(llIconSelected3);
        llIconSelected4 = view.findViewById(R.id.ll_icon_selected_4);
        listLlIconSelected.add(llIconSelected4);
        llIconSelected5 = view.findViewById(R.id.ll_icon_selected_5);
        listLlIconSelected.add(llIconSelected5);
        llIconSelected6 = view.findViewById(R.id.ll_icon_selected_6);
        listLlIconSelected.add(llIconSelected6);

        lineSong1 = view.findViewById(R.id.line_song_1);
        listLineSong.add(lineSong1);
        lineSong2 = view.findViewById(R.id.line_song_2);
        listLineSong.add(lineSong2);
        lineSong3 = view.findViewById(R.id.line_song_3);
        listLineSong.add(lineSong3);
        lineSong4 = view.findViewById(R.id.line_song_4);
        listLineSong.add(lineSong4);
        lineSong5 = view.findViewById(R.id.line_song_5);
        listLineSong.add(lineSong5);
        lineSong6 = view.findViewById(R.id.line_song_6);
        listLineSong.add(lineSong6);

        tvSelect1 = view.findViewById(R.id.tv_select_1);
        listTvSelect.add(tvSelect1);
        tvSelect2 = view.findViewById(R.id.tv_select_2);
        listTvSelect.add(tvSelect2);
        tvSelect3 = view.findViewById(R.id.tv_select_3);
        listTvSelect.add(tvSelect3);
        tvSelect4 = view.findViewById(R.id.tv_select_4);
        listTvSelect.add(tvSelect4);
        tvSelect5 = view.findViewById(R.id.tv_select_5);
        listTvSelect.add(tvSelect5);
        tvSelect6 = view.findViewById(R.id.tv_select_6);
        listTvSelect.add(tvSelect6);
    }

    /**
     * For each row that has a song, finds the song's place in the play queue and paints it as
     * selected or unselected, then sets its text color, name and singer. Rows past the end of the
     * list are left as they are, because checkCountItemPage hides them.
     */
    public void setData() {
        if (listSong == null || isFirstLoading)
            return;
        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            int current = position * Constant.NUMBER_SONG_ONE_PAGE + i;
            if (current < listSong.size()) {
                Song song = listSong.get(current);

                int check = checkSongSelected(song);
                if (check != -1) {
                    setSongSelectedUi(song, i);

                    // A queued song is treated as local: the database is updated if needed, and
                    // the in-memory flag is set so that setUiLocalSong below paints it dark rather
                    // than gray.
                    checkSongSelectedIsLocal(song);
                    song.setLocal(1);

                } else {
                    setSongUnselectUi(song, i);
                }

                setUiLocalSong(song, i);

                // The queue index starts at zero but is shown from one, so queue index 0 shows as
                // "1 - name".
                if (check != -1)
                    listTVSongName.get(i).setText((check + 1) + " - " + song.getName());
                else
                    listTVSongName.get(i).setText(song.getName());

                // check song of other singer
                if(song.getSingerName() != null) {
                    // A song whose singer name differs from the page's singer is shown as "ft
                    // NAME". With no page singer set, the name is shown plain. Locale.ENGLISH
                    // keeps the upper-casing the same on any device locale.
                    if (singer != null && !singer.getName().equals(song.getSingerName())) {
                        listTVSingerName.get(i).setText("ft " + song.getSingerName().toUpperCase(Locale.ENGLISH));
                    } else {
                        listTVSingerName.get(i).setText(song.getSingerName().toUpperCase(Locale.ENGLISH));
                    }
                }

            }
        }
    }



    private void setSongSelectedUi(Song song, int i) {
        // The selected icon replaces the select icon. setSongUnselectUi undoes both changes.
        listLLSong.get(i).setBackgroundResource(R.drawable.bg_song_item_normal_gold);
        listLlIconSelect.get(i).setVisibility(View.GONE);
        listLlIconSelected.get(i).setVisibility(View.VISIBLE);
    }

    private void setSongUnselectUi(Song song, int i) {
        // set song layout background
        // if even position
        if (i % 2 == 0) {
            // Unselected rows alternate colors: rows 0, 2 and 4 are blue, and rows 1, 3 and 5 are
            // white.
            listLLSong.get(i).setBackgroundResource(R.drawable.bg_song_item_normal_blue);
        } else {
            listLLSong.get(i).setBackgroundResource(R.drawable.bg_song_item_normal_white);
        }

        // set select icon
        listLlIconSelect.get(i).setVisibility(View.VISIBLE);
        listLlIconSelected.get(i).setVisibility(View.GONE);
    }

    /**
     * Only rows whose song matches both the id and the type are touched, and the selected icon's
     * visibility is used as the row's current state so a row already in the new state is not
     * repainted. State 1 selects and stops at the first matching row. State 0 unselects and keeps
     * scanning, so every matching row is cleared.
     */
    private void onSelectSongStateChanged(int songId, int type, int state) {
        if (listSong == null || isFirstLoading)
            return;

        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            int current = position * Constant.NUMBER_SONG_ONE_PAGE + i;
            if (current < listSong.size()) {
                Song song = listSong.get(current);
                if (song.getId() == songId && song.getType() == type) {
                    if (state == 1 && listLlIconSelected.get(i).getVisibility() == View.GONE) {
                        setSongSelectedUi(song, i);

                        checkSongSelectedIsLocal(song);
                        song.setLocal(1);
                        setUiLocalSong(song, i);
                        return;

                    } else if(state == 0 && listLlIconSelected.get(i).getVisibility() == View.VISIBLE) {
                        setSongUnselectUi(song, i);
                    }
                }
            }
        }
    }

    private void setUiLocalSong(Song song, int i) {
        // Type 3 songs are always painted dark whatever their local flag. Other songs are gray
        // when local is 0 and dark otherwise.
        if (song.getType() == 3) {
            listTVSongName.get(i).setTextColor(Color.argb(255, 51, 51, 61));
            listTVSingerName.get(i).setTextColor(Color.argb(255, 51, 51, 61));
        } else if (song.getLocal() == 0) {
            listTVSongName.get(i).setTextColor(Color.GRAY);
            listTVSingerName.get(i).setTextColor(Color.GRAY);

        } else {
            listTVSongName.get(i).setTextColor(Color.argb(255, 51, 51, 61));
            listTVSingerName.get(i).setTextColor(Color.argb(255, 51, 51, 61));
        }
    }

    /**
     * Reads each visible row's local flag from the database, stores it on the Song, and repaints
     * its color. It stops at the first index past the end of the list, and an empty or null list
     * does nothing.
     */
    private void checkUiLocalSongs() {
        if (listSong != null && listSong.size() != 0) {
            for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
                int current = position * Constant.NUMBER_SONG_ONE_PAGE + i;
                if (current < listSong.size()) {
                    Song song = listSong.get(current);

                    // A new DbConnectionSongBook is created for each row that is checked.
                    if (checkSongIsLocalFromDb(song)) {
                        song.setLocal(1);
                    } else {
                        song.setLocal(0);
                    }

                    setUiLocalSong(song, i);

                } else {
                    return;
                }
            }
        }
    }
    /**
     * Unused rows are made INVISIBLE, not GONE, so they keep their space and the page keeps a
     * fixed layout. For example, with 14 songs and 6 per page, page 2 shows indices 12 and 13, and
     * rows 2 to 5 are hidden.
     */
    public void checkCountItemPage() {
        if (listSong == null || isFirstLoading)
            return;

        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            int current = position * Constant.NUMBER_SONG_ONE_PAGE + i;

            if (current < listSong.size()) {
                listLLSong.get(i).setVisibility(View.VISIBLE);
                listLineSong.get(i).setVisibility(View.VISIBLE);
            } else {
                listLLSong.get(i).setVisibility(View.INVISIBLE);
                listLineSong.get(i).setVisibility(View.INVISIBLE);
             }
        }
    }

    /**
     * Writes the progress as the row's select label, for example 42 becomes "42%". Rows are
     * matched by song id only, not by type.
     */
    private void onDownloadProgressChanged(final int id, final int progress) {
        if (listSong == null || isFirstLoading)
            return;

        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            int current = position * Constant.NUMBER_SONG_ONE_PAGE + i;
            if (current < listSong.size()) {
                Song song = listSong.get(current);
                if (song.getId() == id) {
                    listTvSelect.get(i).setText(progress + "%");
                }
            } else {
                return;
            }
        }
    }

    /**
     * Resets each row's select label from Global.downloadQueue, which is keyed by song id. A song
     * not in the queue gets the plain select text, and a queued song whose value is -1 or -2 gets
     * "0%". Any other queued value is left as it is for progress events to update.
     */
    private void onListDownloadChange() {
        if (listSong == null || isFirstLoading)
            return;

        for (int j = 0; j < Constant.NUMBER_SONG_ONE_PAGE; j++) {
            int current = position * Constant.NUMBER_SONG_ONE_PAGE + j;
            if (current < listSong.size()) {
                Song song = listSong.get(current);
                if (!Global.downloadQueue.containsKey(song.getId())) {
                    listTvSelect.get(j).setText(getContext().getString(R.string.select));
                } else {
                    int percent = Global.downloadQueue.get(song.getId());
                    if (percent == -2 || percent == -1) {
                        listTvSelect.get(j).setText("0%");
                    }
                }
            } else {
                return;
            }

        }
    }

    /**
     * mark the song as not local and refresh the page's text colors
     */
    private void updateSongLocal(int songId) {
        if (listSong == null || isFirstLoading)
            return;

        for (int i = 0; i < Constant.NUMBER_SONG_ONE_PAGE; i++) {
            int current = position * Constant.NUMBER_SONG_ONE_PAGE + i;
            if (current < listSong.size()) {
                Song song = listSong.get(current);
                if (song.getId() == songId) {
                    song.setLocal(0);
                    listSong.get(current).setLocal(0);
                }

                // Every visible row whose song is not local is unselected and grayed, not only the
                // row for songId. All other rows are painted dark.
                if (song.getLocal() == 0) {

                    setSongUnselectUi(song, i);

                    listTVSongName.get(i).setTextColor(Color.GRAY);
                    listTVSingerName.get(i).setTextColor(Color.GRAY);
                } else {
                    listTVSongName.get(i).setTextColor(Color.argb(255, 51, 51, 61));
                    listTVSingerName.get(i).setTextColor(Color.argb(255, 51, 51, 61));
                }

            } else {
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each row's view id to its row index from 0 to 5.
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
            default:
                break;
        }
    }

    /**
     * Hides the keyboard even when no box is connected, then does nothing unless
     * Global.isConnectKaraBox is set. Type 3 songs send request 102 with a text payload, type 1
     * songs send request 8 with the id and log an analytics event, and songs of any other type
     * send nothing.
     */
    private void selectSong(int pos) {

        // check and hide keyboard if needed
        hideKeyBoard();

        if(!Global.isConnectKaraBox){
            return;
        }

        int index = position * Constant.NUMBER_SONG_ONE_PAGE + pos;

        // This ignores taps whose computed index falls outside the list.
        if (index < 0 || index >= listSong.size())
            return;

        Song song = listSong.get(index);

        if (song.getType() == 3) {
            // The payload is the prefix and the id joined by a comma, so id 57 gives "1,57".
            // onPriority uses the prefix 2, and onPlayNow uses the prefix 3.
            final String song_id = 1 + "," + song.getId();
            SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 102, song_id);
        } else if (song.getType() == 1) {
            SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 8, 0, String.valueOf(song.getId()));
            App.getInstance().sendEvent("Song","Select song",song.getName());
        }
    }


    /** A long press on a row offers to sing its song now or to give it priority. */
    @Override
    public boolean onLongClick(View v) {
        // v is one of the six row layouts, so indexOf gives its row index. It is final so the
        // dialog listener can read it.
        final int row = listLLSong.indexOf(v);
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{getString(R.string.text_sing_now), getString(R.string.priority)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
     * Asks for confirmation with DialogFragmentAlert, and only on OK sends request 7 with the id
     * for type 1 songs, or request 102 with the "3,<id>" payload for type 3 songs. Songs of other
     * types open no dialog.
     */
    public void onPlayNow(final int pos) {

        int index = position * Constant.NUMBER_SONG_ONE_PAGE + pos;

        if (index < 0 || index >= listSong.size())
            return;
        Song song = listSong.get(index);
        // The OK listener reads the song through this final local.
        final Song songSelect = song;
        if (song.getType() == 1) {
            DialogFragmentAlert dialog =
                    DialogFragmentAlert.newInstance(getString(R.string.priority_song_confirm) + " " + song.getName(), true, new DialogFragmentAlert.OnDialogClickListener() {
                        @Override
                        public void onClickOk() {
                            SocketManager.getInstance()
                                    .sendRequestControlBox(
                                            getActivity(), (short) 7, 0, String.valueOf(songSelect.getId()));
                            App.getInstance().sendEvent("Song","Select song menu", getString(R.string.text_sing_now));
                            App.getInstance().sendEvent("Song","Select song",songSelect.getName());
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
            dialog.show(getFragmentManager(), "frag_dialog_play_now");
        } else if (song.getType() == 3) {
            DialogFragmentAlert dialog =
                    DialogFragmentAlert.newInstance(getString(R.string.priority_song_confirm) + " " + song.getName(), true, new DialogFragmentAlert.OnDialogClickListener() {
                        @Override
                        public void onClickOk() {
                            final String song_id = 3 + "," + songSelect.getId();
                            SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 102, song_id);
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
            dialog.show(getFragmentManager(), "frag_dialog_play_now");
        }


    }

    /**
     * Sends the request without asking for confirmation: request 102 with the "2,<id>" payload for
     * type 3 songs, or request 6 with the id for type 1 songs. The two analytics events are sent
     * for every song in range, including types that send no request.
     */
    public void onPriority(int pos) {
        int index = position * Constant.NUMBER_SONG_ONE_PAGE + pos;

        if (index < 0 || index >= listSong.size())
            return;

        Song song = listSong.get(index);

        if (song.getType() == 3) {
            final String song_id = 2 + "," + song.getId();
            SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 102, song_id);
        } else if (song.getType() == 1) {
            SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 6, 0, String.valueOf(song.getId()));
        }
        App.getInstance().sendEvent("Song","Select song menu", "Priority");
        App.getInstance().sendEvent("Song","Select song", song.getName());
    }

    /**
     * check song is selected
     *
     * @param song : Song - song to check
     * @return int - index of the song in the play queue, -1 if not selected
     */
    private int checkSongSelected(Song song) {
        // Scans the queue in order, so a song queued twice is numbered by its earliest entry. A
        // match needs the same id and both types equal to 1, or both equal to 3, so songs of other
        // types never match. A null or empty queue gives -1.
        if (Global.playQueue != null && Global.playQueue.size() > 0) {
            for (int i = 0; i < Global.playQueue.size(); i++) {
                SongPlay songPlay = Global.playQueue.get(i);
                if (songPlay.getType() == 1 && songPlay.getId() == song.getId() && song.getType() == 1)
                    return i;
                else if (songPlay.getType() == 3 && song.getType() == 3) {
                    if (song.getId() == songPlay.getId()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * check selected song is local, if not, mark it local in the database
     *
     * @param song : Song
     * @return boolean - true if the song was already local
     */
    private boolean checkSongSelectedIsLocal(Song song) {

        // When the song is already local, it returns true without touching the database. Otherwise
        // it writes local = 1 only while the fragment is attached to an activity, and returns
        // false. Callers set the in-memory flag themselves afterwards.
        if (song.getLocal() == 1) {
            return true;
        } else {
            // set local value to 1 in database
            if (getActivity() != null) {
                DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(getActivity());
                dbConnectionSongBook.updateSongLocal(song.getId(), 1);
            }
        }
        return false;
    }

    /**
     * True only when the stored value is exactly 1. Any other stored value counts as not local.
     */
    private boolean checkSongIsLocalFromDb(Song song) {
        DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(getActivity());
        return (dbConnectionSongBook.getSongLocal(song.getId()) == 1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is subscribed only between onStart and onStop. Events posted while it is
        // stopped are missed, so the page is resynced here.
        EventBus.getDefault().register(this);
        setData();
        onListDownloadChange();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the register call in onStart, so a stopped fragment receives no events and
        // never updates views that are not shown.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses the activity's focused view to get a window token. When nothing has focus, there is no
     * keyboard to hide and nothing is done.
     */
    private void hideKeyBoard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
