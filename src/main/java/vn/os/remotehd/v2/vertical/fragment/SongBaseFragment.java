/*
 * Builds the shared view of the vertical song lists, turns a tapped song into a control request
 * sent to the box through SocketManager, and relays EventBus events to hook methods. The EventBus
 * handlers run on the main thread between onStart and onStop, and each one calls an empty hook
 * that a subclass overrides to refresh or redraw rows. selectSong picks its request by song type.
 * For online songs on boxes below version 63, it first resolves a playable link through the remote
 * API or a SoundCloud stream and sends that link instead. createView must run before any hook
 * touches listViewSong or tvStatus.
 */
package vn.os.remotehd.v2.vertical.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.api.ApiManager;
import vn.os.remotehd.v2.api.ApiResponse;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.event.ChangePlayListEvent;
import vn.os.remotehd.v2.event.DownloadProgressChangeEvent;
import vn.os.remotehd.v2.event.ListDownloadChangeEvent;
import vn.os.remotehd.v2.event.ListDownloadedChangeEvent;
import vn.os.remotehd.v2.event.ReloadDataEvent;
import vn.os.remotehd.v2.event.SelectSongStateChangedEvent;
import vn.os.remotehd.v2.event.SongPlayingChangedEvent;
import vn.os.remotehd.v2.event.UpdateSongNotLocalEvent;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.BaseModel;
import vn.os.remotehd.v2.model.Link;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.sm.libs.XLog;
import vn.os.remotehd.v2.utils.AlertDialogUtils;
import vn.os.remotehd.v2.utils.IOnDialogClickListener;
import vn.os.remotehd.v2.utils.ToastUtils;

public abstract class SongBaseFragment extends Fragment implements View.OnClickListener {
    public RecyclerView listViewSong;
    public TextView tvStatus;
    private ProgressDialogFullScreen progressDialog;
    protected Button btnGoToYoutube;
    private int scrollState;

    /**
     * Shared with subclasses: autorun draws from it, and SongByCategoryFragment's getAutorunSong
     * uses it to pick a song; randomIndex keeps the last draw.
     */
    Random random = new Random();
    int randomIndex;

    /** The playing song of the last report this list handled. */
    private SongPlay reportedSong;

    private static final String TAG = SongBaseFragment.class.getSimpleName();

    /**
     * This event and both download-list events below all lead to refreshData, so a subclass
     * redraws the same way whichever of them arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlayListEvent (ChangePlayListEvent event){
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSongNotLocalEvent (UpdateSongNotLocalEvent event){
        updateSongLocal(event.songId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressChangeEvent (DownloadProgressChangeEvent event){
        onDownloadSongProgress(event.id, event.progress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDownloadChangeEvent (ListDownloadChangeEvent event){
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDownloadedChangeEvent (ListDownloadedChangeEvent event){
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelecteSongStateChangedEvent (SelectSongStateChangedEvent event){
        onSelecteSongStateChanged(event.songId, event.type, event.state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadDataEvent (ReloadDataEvent event){
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongPlayingChangedEvent (SongPlayingChangedEvent event){
        // The subclasses redraw only the rows of the song playing and of the queue. When the
        // report names another song than the last one this list handled, the row that showed the
        // song before is not known, so the whole list is redrawn, as it is when nothing plays.
        SongPlay song = Global.playingSong;
        // Example: if the last report was id 5 type 1 and the new one is id 7 type 1, everything
        // is redrawn; a repeat of id 7 type 1 leaves the redraw to onSongPlayingChanged. A report
        // with nothing playing stores null below, so the next song reported after it always gets a
        // full redraw.
        if (song != null && (reportedSong == null || reportedSong.getId() != song.getId() || reportedSong.getType() != song.getType())) {
            listViewSong.getAdapter().notifyDataSetChanged();
        }
        reportedSong = song;
        // Runs after reportedSong is updated and after any full redraw, so the subclass's row
        // updates come last.
        onSongPlayingChanged();
    }

    /**
     * Empty defaults, so each subclass overrides only the hooks it needs; the event handlers above
     * are their only callers here.
     */
    public void refreshData(){}
    public void reloadData(){}
    public void loadData(){}
    public void updateSongLocal(int songId){}
    public void onSelecteSongStateChanged(int songId, int type, int state){}
    public void onSongPlayingChanged () {}
    public void onDownloadSongProgress(int songId, int progress){}

    /**
     * Bind UI
     */
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent view; the subclass returns it from onCreateView.
        View view = inflater.inflate(R.layout.frag_song_vertical, null);
        listViewSong = (RecyclerView) view.findViewById(R.id.listview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        listViewSong.setLayoutManager(mLayoutManager);
        ((SimpleItemAnimator) listViewSong.getItemAnimator()).setSupportsChangeAnimations(false);
        // Changes to the adapter's contents do not change the list's own size, so updates skip
        // re-measuring the RecyclerView.
        listViewSong.setHasFixedSize(true);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        btnGoToYoutube = (Button) view.findViewById(R.id.btn_go_to_youtube);
        btnGoToYoutube.setOnClickListener(this);

        // Touching the list hides the soft keyboard of whatever view has focus; returning false
        // lets the RecyclerView still handle the touch for scrolling and taps.
        listViewSong.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && getActivity().getCurrentFocus() != null) {
                        imm .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        // Created once per view; selectSong reuses it and builds a new one only if it is null.
        progressDialog = new ProgressDialogFullScreen(getActivity());
        progressDialog.setMessage(getString(R.string.loading_mess));
        progressDialog.setIndeterminate(true);

        return view;
    }

    /**
     * On Song selected
     * @param song
     */
    public void selectSong(final Song song) {
        // Hides the keyboard first, the same way the list's touch listener does.
        if(getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }

        // Each song type leads to a different request to the box; a song of any other type sends
        // nothing but is still logged at the end.
        if(song.getType() == 3){//new Format
            // Example: song id 42 sends the text "1,42".
            String str = "1," + song.getId();
            SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 102, str);
        }else if(song.getType() == 1){//box song
            // A box song already in the play queue (matched as type 1 with the same id) gets
            // request 15; otherwise, including when the queue is null or empty, it gets request 8
            // with the id as text.
            if(Global.playQueue != null && Global.playQueue.size() > 0) {
                if (Global.isQueued(1, song.getId()))
                    SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 15,
                            0, String.valueOf(song.getId()));
                else
                    SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 8,
                            0, String.valueOf(song.getId())
                    );
            } else{
                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 8,
                        0, String.valueOf(song.getId())
                );
            }

        }else if(song.getType() == 2){//Youtube Song
            // Boxes at version 63 or later take the song directly as a JSON array such as
            // [2,0,"Name","","1abc","YOUTUBE"], so no link lookup is needed.
            if(Global.versionCodeKaraBox >= 63) {
                JSONArray array = new JSONArray();
                array.put(2);
                array.put(0);
                array.put(song.getName());
                array.put("");
                array.put(song.getId2());
                array.put("YOUTUBE");
                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 8, array.toString());
            }else {
                // Built again here when createView has not made one, because onClickOk shows it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialogFullScreen(getActivity());
                    progressDialog.setMessage(getString(R.string.loading_mess));
                    progressDialog.setIndeterminate(true);
                }
                // Nothing is requested until the user confirms; cancelling does nothing.
                AlertDialogUtils.showInfoDialog(getActivity(), getString(R.string.NOTIFY), getString(R.string.priority_song_confirm), true, new IOnDialogClickListener() {
                    @Override
                    public void onClickOk() {
                        progressDialog.show();
                        // The first character of getId2 selects the source and the rest is the id.
                        // For example "1abc" asks getLinkPlay for "abc", and "2123" streams track
                        // "123". Any other getId2, such as the empty one a box older than 63 lists
                        // for an online song, has no link to get, and the dialog closes again.
                        String s = song.getId2();
                        if (!s.startsWith("1") && !s.startsWith("2")) {
                            progressDialog.dismiss();
                            return;
                        }
                        String id = s.substring(1, s.length());
                        if (s.substring(0, 1).equals("1")) {
                            getLinkPlay(song.getName(), id);
                        }
                        if (s.substring(0, 1).equals("2")) {
                            // The SoundCloud lookup does network work, so it runs on an AsyncTask;
                            // getLinkPlay gets its reply through a listener instead.
                            new GetLink().execute(song.getName(), id);
                        }
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
            }
        }

        // Sent on every call, whether or not a request went to the box.
        App.getInstance().sendEvent("Song", "Select song", song.getName());
    }

    /**
     * Resolves a SoundCloud track to its stream URL and sends that URL to the box; params are the
     * song name and then the track id without its prefix.
     */
    private class GetLink extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                String url = "https://api.soundcloud.com/tracks/" + params[1] + "/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID";
                URL urlQuery = new URL(url);
                final URLConnection conn = urlQuery.openConnection();
                // Opening the input stream performs the request, and getURL afterwards gives the
                // address the connection ended at after any redirects it followed; the body itself
                // is never read.
                conn.connect();
                conn.getInputStream().close();
                // Same shape as the API link: 2, 0, the name, the link, then the id with prefix
                // "2" so it matches the song's getId2; for example, track 123 is sent as "2123".
                JSONArray array = new JSONArray();
                array.put(2);
                array.put(0);
                array.put(params[0]);
                array.put(conn.getURL());
                array.put("2"+params[1]);
                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 7, array.toString());
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();
                XLog.d(TAG, e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Every reply closes the progress dialog; only a reply with a link is sent on to the box.
     */
    private void getLinkPlay(final String name, String youtubeID){
        HashMap<String, String> params = new HashMap<>();
        params.put("youtube_id", youtubeID);
        ApiManager.get("http://api.remote.example/app/getyoutubelink", params, new ApiManager.CompleteListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if(!response.isError()){
                    // getData is parsed into Link with the app's Gson setup.
                    Link linkPlay = BaseModel.newGson().fromJson(response.getData().toString(), Link.class);
                    if(linkPlay != null && linkPlay.getLink() != null) {
                        JSONArray array = new JSONArray();
                        array.put(2);
                        array.put(0);
                        array.put(name);
                        array.put(linkPlay.getLink());
                        // The prefix "1" restores the getId2 form, so id "abc" goes back as
                        // "1abc".
                        array.put("1"+youtubeID);
                        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 7, array.toString());
                    }
                    progressDialog.dismiss();

                }else{
                    ToastUtils.show(getActivity(), App.getInstance().getString(R.string.error_mess));
                    progressDialog.dismiss();
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Hides the button, selects the online-music tab and opens the YouTube screen; the casts
        // require the fragment to be hosted by MainActivity.
        if (view.getId() == R.id.btn_go_to_youtube) {
            btnGoToYoutube.setVisibility(View.GONE);
            ((MainActivity) getActivity()).setTabSelect(MainActivity.TAG_ONLINE_MUSIC);
            ((MainActivity) getActivity()).switchFragmentVertical(MainActivity.TAG_YOUTUBE, null, true);
        }
    }

    /**
     * Returns the song autorun should act on, or null so that autorun does nothing.
     */
    public abstract Song getAutorunSong();

    /**
     * On Autorun
     */
    public void autorun(){
        Song song = getAutorunSong();
        if (song == null)
            return;
        // Nothing happens while the fragment is hidden, so a screen in the background sends no
        // requests.
        if (!isVisible())
            return;
        // nextInt(10) gives 0 to 9, each equally likely. 0, 6, 7 and 8 (4 in 10) send request 8; 1
        // sends request 6; 2 and 9 send request 7. Each of these sends the id as text and returns
        // at once. 3 sends the same queue-dependent request as a box song in selectSong. Only 3, 4
        // and 5 go on to scroll the list.
        randomIndex = random.nextInt(10);
        switch (randomIndex) {
            case 0:
            case 6:
            case 7:
            case 8:
                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 8,
                        String.valueOf(song.getId())
                );
                return;
            case 1:
                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 6,
                        String.valueOf(song.getId())
                );
                return;
            case 2:
            case 9:
                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 7,
                        String.valueOf(song.getId())
                );
                return;
            case 3:
                if(Global.playQueue != null && Global.playQueue.size() > 0) {
                    if (Global.isQueued(1, song.getId()))
                        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 15,
                                0, String.valueOf(song.getId()));
                    else
                        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 8,
                                0, String.valueOf(song.getId())
                        );
                } else{
                    SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 8,
                            0, String.valueOf(song.getId()));
                }
                break;
            case 4:
            case 5:
                break;
            default:
                return;
        }
        // The scroll below needs the list, which stays null until createView runs.
        if (listViewSong == null)
            return;
        if (!isVisible())
            return;

        // getChildCount counts the rows laid out now, not the adapter items, so the target is
        // among the first count positions: with 8 rows on screen the list scrolls to one of
        // positions 0 to 7.
        int count = listViewSong.getChildCount();
        if (count > 0) {
            listViewSong.smoothScrollToPosition(random.nextInt(count));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set status
     * @param message
     */
    public void setTextStatus(String message){
        // Shows the message over the list; setTextStatusInVi hides it again.
        tvStatus.setText(message);
        tvStatus.setVisibility(View.VISIBLE);
    }

    public void setTextStatusInVi(){
        tvStatus.setVisibility(View.GONE);
        // The button is null until createView has run.
        if(btnGoToYoutube != null)
            btnGoToYoutube.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so the main-thread handlers above never run for a stopped
        // fragment; onStop matches each register with one unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
