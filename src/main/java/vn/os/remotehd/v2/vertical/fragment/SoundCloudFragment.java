/*
 * Lists SoundCloud tracks, either a default listing or results for a keyword, beside a horizontal
 * row of tags, and lets the user preview a track in the app or send it to the karaoke box over the
 * socket. LoadingTask fetches pages of 20 from the online API when App reports online, and from
 * the box's search service otherwise, and uses the list size as the offset. Scrolling to the last
 * row asks for the next page. One MediaPlayer and one Timer serve all previews: onTry prepares a
 * track, and onPrepared starts it and the per-second progress updates for the row at index.
 */
package vn.os.remotehd.v2.vertical.fragment;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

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
import vn.os.remotehd.v2.event.SelectSongStateChangedEvent;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.SoundCloud;
import vn.os.remotehd.v2.sm.libs.XLog;
import vn.os.remotehd.v2.utils.AlertDialogUtils;
import vn.os.remotehd.v2.utils.IOnDialogClickListener;
import vn.os.remotehd.v2.utils.ToastUtils;
import vn.os.remotehd.v2.vertical.adapter.SoundCloudAdapter;
import vn.os.remotehd.v2.vertical.adapter.TagAdapter;
import vn.os.remotehd.v2.youtube.IApiCallBack;

public class SoundCloudFragment extends Fragment implements SoundCloudAdapter.OnSongClickListener, TagAdapter.OnTagClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = "SoundCloudFragment";
    ProgressBar prgMore;
    ProgressBar prgLoading;

    SoundCloudAdapter songAdapter;
    /**
     * Songs shown in the list. Each song's index field equals its position here because it is set
     * just before the append. The size is the paging offset, and search clears the list to start
     * again at offset 0.
     */
    ArrayList<SoundCloud> listSongs = new ArrayList<>();
    RecyclerView listViewSong;

    ArrayList<String> listTag = new ArrayList<>();
    TagAdapter tagAdapter;
    RecyclerView lvTags;

    private ProgressDialogFullScreen progressDialog;

    SoundCloudFragmentCallBack soundCloudFragmentCallBack;

    private SoundCloud soundCloud;

    /**
     * One player for the fragment's whole life. It is created in onCreateView and released in
     * onDestroy, and this fragment listens to it, so every player callback updates the row at
     * index.
     */
    MediaPlayer player;


    /**
     * Ticks once a second while a preview plays. startTimer replaces it, and every path that stops
     * playback cancels it.
     */
    Timer timer;
    /**
     * True from prepareAsync until onPrepared. While it is set, onPausePlaySong does nothing,
     * because the player cannot be paused or started before it is prepared.
     */
    boolean isPrepare;

    /**
     * Position in listSongs of the song being previewed. It is taken from the song's stored index
     * and only means something while soundCloud is non-null.
     */
    private int index;
    /**
     * Playback position in milliseconds saved on pause. The next resume seeks back to it.
     */
    private int pausePosition;

    /**
     * Null or empty selects the default listing. Any other value selects keyword search in
     * LoadingTask.
     */
    private String keyword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_sound_cloud_vertical, null);
        findView(root);

        // The listeners must be set before any onTry call, so that preparation, errors and
        // completion all come back to this fragment.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);

        // Shown only while GetLink resolves a stream address for boxes older than version 63.
        progressDialog = new ProgressDialogFullScreen(getActivity());
        progressDialog.setMessage(getString(R.string.loading_mess));
        progressDialog.setIndeterminate(true);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void findView(View view) {
        prgMore = (ProgressBar) view.findViewById(R.id.prgMore);
        prgLoading = (ProgressBar) view.findViewById(R.id.prgLoading);

        songAdapter = new SoundCloudAdapter(getActivity(), listSongs);
        songAdapter.setOnSongClickListener(this);
        listViewSong = (RecyclerView) view.findViewById(R.id.listview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listViewSong.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) listViewSong.getItemAnimator()).setSupportsChangeAnimations(false);
        listViewSong.setAdapter(songAdapter);
        listViewSong.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With no rows there is no next page to ask for. The first page comes from search.
                if (recyclerView.getAdapter().getItemCount() == 0) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // Asks for the next page when the last row is fully visible. For example, with 20
                // rows loaded, a last visible position of 19 equals 20 - 1, so the page at offset
                // 20 is requested. This repeats on each scroll event at the bottom, and each new
                // request cancels the task before it.
                if (lastCompletelyVisibleItemPosition != -1 &&
                        lastCompletelyVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                    // Marks the request as paging, so the search callback skips the tracking call
                    // it makes for a fresh search.
                    isLoadMore = true;
                    loadMore();

                }
            }
        });
        // Hides the soft keyboard on any touch on the list. Returning false leaves the event to
        // the RecyclerView, so scrolling still works.
        listViewSong.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });

        try {


            tagAdapter = new TagAdapter(getActivity(), listTag);
            tagAdapter.setOnTagClickListener(this);
            lvTags = (RecyclerView) view.findViewById(R.id.listviewTags);
            LinearLayoutManager tagLayoutManager = new LinearLayoutManager(getActivity());
            tagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            lvTags.setLayoutManager(tagLayoutManager);
            lvTags.setAdapter(tagAdapter);
            listTag.clear();
            // Tags come from the app config when it and its tag set exist, and from the default
            // list otherwise. Any exception here is ignored and leaves the tag row as it is.
            if (App.getInstance().getAppConfig(getActivity()) != null && App.getInstance().getAppConfig(getActivity()).getTags() != null)
                listTag.addAll(App.getInstance().getAppConfig(getActivity()).getTags().getSoundcloud());
            else
                listTag.addAll(App.getInstance().listDefaultSoundCloudTags);
            tagAdapter.notifyDataSetChanged();

        } catch (Exception e) {

        }
    }

    private boolean isLoading;
    boolean isLoadMore;


    /**
     * Only pages onward from a list that already has rows. An empty list waits for search to load
     * the first page.
     */
    private void loadMore() {
        if (listSongs == null) {
            return;
        }

        if (listSongs.size() > 0) {
            prgMore.setVisibility(View.VISIBLE);
            getData();
        }
    }

    /**
     * Get data từ server
     */
    private void getData() {
        // cancel(true) makes isCancelled() true for the old task, so its callbacks drop their
        // result and do not append an older page after a newer one.
        if (loadingTask != null) {
            loadingTask.cancel(true);
        }
        loadingTask = new LoadingTask();
        loadingTask.execute();
    }

    LoadingTask loadingTask;

    /**
     * Resets paging: clearing the list makes the next request use offset 0. A preview still on
     * ends here, as its row goes with the list.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        if (soundCloud != null) {
            if (timer != null)
                timer.cancel();
            player.reset();
            soundCloud = null;
        }
        if (listSongs != null) {
            listSongs.clear();
            if (songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
        }

        if (prgLoading != null) {
            prgLoading.setVisibility(View.VISIBLE);
        }

        getData();
    }


    /**
     * Boxes at version 63 or later get command 8 with the track id and an empty url. Older boxes
     * first ask for confirmation, then get command 7 with a stream address that GetLink resolves.
     */
    @Override
    public void onSongClick(final SoundCloud soundCloud) {
        if (Global.versionCodeKaraBox >= 63) {
            // The array is read by position: source, type, title, url, id, artist. The order must
            // match what the box expects.
            JSONArray jr = new JSONArray();
            jr.put(2);//source
            jr.put(0);//type
            jr.put(soundCloud.getTitle());//title
            jr.put("");//url

            jr.put(soundCloud.getId());//id

            jr.put(soundCloud.getUser().getUsername());//artist
            SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 8, jr.toString());

        } else {
            AlertDialogUtils.showInfoDialog(getActivity(), getString(R.string.NOTIFY), getString(R.string.priority_song_confirm), true, new IOnDialogClickListener() {
                @Override
                public void onClickOk() {
                    progressDialog.show();
                    new GetLink().execute(soundCloud);
                }

                @Override
                public void onClickCancel() {

                }
            });
        }
    }

    @Override
    public void onClickTag(String tag) {
        if (soundCloudFragmentCallBack != null) {
            soundCloudFragmentCallBack.onClickTag(tag);
        }
    }



    /**
     * doInBackground only starts a request. The callbacks append results, refresh the adapter and
     * hide both spinners, on success and on failure alike. It returns null, so onPostExecute has
     * nothing to act on.
     */
    private class LoadingTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (keyword == null || keyword.equals("")) {
                    if (App.getInstance().isOnline()) {
                        // Page size 20 with the current size as offset. For example, 40 rows
                        // loaded asks for rows 40 to 59.
                        vn.os.remotehd.v2.soundcloud.ApiManager.getInstance().getSongs(20, listSongs.size(), new IApiCallBack<ArrayList<SoundCloud>>() {
                            @Override
                            public void onSuccess(ArrayList<SoundCloud> result, String token) {
                                if (isCancelled()) {
                                    return;
                                }

                                if (result != null) {
                                    for (SoundCloud song : result) {
                                        // The index is set to the size before the add, so it
                                        // equals the song's position. For example, the first song
                                        // of an empty list gets 0, and that is what onTry later
                                        // uses as index.
                                        song.setIndex(listSongs.size());
                                        listSongs.add(song);
                                    }
                                }
                                songAdapter.notifyDataSetChanged();
                                prgMore.setVisibility(View.GONE);
                                prgLoading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailed(int code, String message) {
                                // On failure the list is left unchanged and only the spinners are
                                // hidden.
                                prgMore.setVisibility(View.GONE);
                                prgLoading.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        getFromKaraokeBox();
                    }

                } else {

                    if (App.getInstance().isOnline()) {
                        vn.os.remotehd.v2.soundcloud.ApiManager.getInstance().searchSongs(keyword, 20, listSongs.size(), new IApiCallBack<ArrayList<SoundCloud>>() {
                            @Override
                            public void onSuccess(ArrayList<SoundCloud> result, String token) {
                                if (isCancelled()) {
                                    // Clears the paging flag even on a dropped result, so a later
                                    // fresh search is not taken for paging.
                                    isLoadMore = false;
                                    return;
                                }

                                // The tracking request goes out only for the first page of a
                                // search, not for pages loaded by scrolling. Its response is
                                // ignored.
                                if (isLoadMore) {
                                    isLoadMore = false;
                                } else {
                                    HashMap<String, String> para = new HashMap<String, String>();
                                    para.put("q", keyword);
                                    para.put("source", "soundcloud");
                                    para.put("mac", Global.mac);
                                    ApiManager.get("http://tracker.example/app/tracking", para, new ApiManager.CompleteListener() {
                                        @Override
                                        public void onResponse(ApiResponse response) {

                                        }
                                    });
                                }
                                if (result != null) {
                                    for (SoundCloud song : result) {
                                        song.setIndex(listSongs.size());
                                        listSongs.add(song);
                                    }
                                }
                                songAdapter.notifyDataSetChanged();
                                prgMore.setVisibility(View.GONE);
                                prgLoading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailed(int code, String message) {
                                prgMore.setVisibility(View.GONE);
                                prgLoading.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        getFromKaraokeBox();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        private void getFromKaraokeBox() {
            // The box address comes from App. The search parameters are passed as a map to
            // getSCFromKaraokeBox, not appended here.
            String url = "http://" + App.getInstance().getIp() + "/services/search.php?";

            Map<String, Object> parameter = new HashMap<>();
            parameter.put("s", "soundcloud");
            // Without a keyword, q is left out and the box returns its default listing.
            if (keyword != null && keyword.length() > 0) {
                parameter.put("q", keyword);
            }

            // Same paging as the online API: 20 rows from offset listSongs.size().
            parameter.put("limit", 20);
            parameter.put("offset", listSongs.size());

            vn.os.remotehd.v2.soundcloud.ApiManager.getInstance().getSCFromKaraokeBox(url, parameter, new IApiCallBack<ArrayList<SoundCloud>>() {
                @Override
                public void onSuccess(ArrayList<SoundCloud> result, String token) {
                    if (isCancelled()) {
                        return;
                    }

                    if (result != null) {
                        for (SoundCloud song : result) {
                            song.setIndex(listSongs.size());
                            listSongs.add(song);
                        }
                    }
                    songAdapter.notifyDataSetChanged();
                    prgMore.setVisibility(View.GONE);
                    prgLoading.setVisibility(View.GONE);
                }

                @Override
                public void onFailed(int code, String message) {
                    prgMore.setVisibility(View.GONE);
                    prgLoading.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Resolves a track's stream address for older boxes and sends it with command 7. The
     * connection is opened and its stream read, then getURL() gives the address the connection
     * ended at, and that is the address sent.
     */
    private class GetLink extends AsyncTask<SoundCloud, Void, Void> {
        @Override
        protected Void doInBackground(SoundCloud... params) {
            try {
                String track_url = "https://api.soundcloud.com/tracks/" + params[0].getId() + "/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID";
                URL url = new URL(track_url);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();

                // Must read stream to get URL.
                InputStream inputStream = urlConnection.getInputStream();
                // Close stream.
                inputStream.close();

                JSONArray jr = new JSONArray();
                jr.put(2);//source
                jr.put(0);//type
                jr.put(params[0].getTitle());//title

                jr.put(urlConnection.getURL());//url

                // The id is the track id with the source digit 2 in front. For example, id 123 is
                // sent as "2123".
                jr.put("2" + params[0].getId());//id

                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 7, jr.toString());
                progressDialog.dismiss();
            } catch (Exception ex) {
                // Both paths dismiss the dialog, so a failed lookup does not leave it showing. The
                // error is only logged.
                progressDialog.dismiss();
                XLog.d(TAG, ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onTry(SoundCloud soundCloud) {
        XLog.d(TAG, soundCloud.getTitle());

        // Stops any earlier preview and clears its row first. The player must be reset to idle
        // before setDataSource accepts a new source.
        if (this.soundCloud != null) {
            if (timer != null)
                timer.cancel();
            listSongs.get(index).setPlaying(false);
            songAdapter.notifyItemChanged(index);
            player.stop();
            player.reset();
        }
        this.soundCloud = soundCloud;
        index = soundCloud.getIndex();

        String stream_url_partial = "https://api.soundcloud.com/tracks/" + soundCloud.getId() + "/stream";
        String sc_client_id = "YOUR_SOUNDCLOUD_CLIENT_ID";
        String url = stream_url_partial + "?client_id=" + sc_client_id;

        try {
            // An IOException is only printed, and the method goes on to prepareAsync with whatever
            // state the player is in.
            player.setDataSource(getActivity().getApplicationContext(), Uri.parse(url));
        } catch (IOException e) {
            e.printStackTrace();
        }
        listSongs.get(index).setPlaying(true);
        listSongs.get(index).setPause(false);

        // Duration and position stay 0 until onPrepared supplies the real duration.
        listSongs.get(index).setDuration(0);
        listSongs.get(index).setCurrent(0);
        songAdapter.notifyItemChanged(index);
        // Blocks pause and resume until onPrepared clears the flag.
        isPrepare = true;
        player.prepareAsync(); // might take long! (for buffering, etc)
    }

    @Override
    public void onPausePlaySong() {
        // Taps during preparation are ignored.
        if (isPrepare)
            return;
        if (player.isPlaying()) {
            if (timer != null)
                timer.cancel();
            player.pause();
            // Saves the position so that resuming seeks back to it.
            pausePosition = player.getCurrentPosition();
            listSongs.get(index).setPlaying(true);
            listSongs.get(index).setPause(true);
            listSongs.get(index).setDuration(player.getDuration());
            listSongs.get(index).setCurrent(player.getCurrentPosition());
            songAdapter.notifyItemChanged(index);
        } else {
            // Resumes from the saved position and restarts the timer that the pause cancelled.
            player.seekTo(pausePosition);
            player.start();
            listSongs.get(index).setPlaying(true);
            listSongs.get(index).setPause(false);
            listSongs.get(index).setDuration(player.getDuration());
            listSongs.get(index).setCurrent(player.getCurrentPosition());
            songAdapter.notifyItemChanged(index);
            startTimer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The duration is read before reset; after it the player needs a new source.
        listSongs.get(index).setPlaying(false);
        listSongs.get(index).setPause(false);
        listSongs.get(index).setDuration(player.getDuration());
        listSongs.get(index).setCurrent(0);
        songAdapter.notifyItemChanged(index);
        mediaPlayer.stop();
        mediaPlayer.reset();
        if (timer != null)
            timer.cancel();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Marks the row as stopped and shows an error toast. Returning false makes MediaPlayer
        // then call onCompletion, which stops and resets the player.
        listSongs.get(index).setPlaying(false);
        listSongs.get(index).setPause(false);
        listSongs.get(index).setDuration(player.getDuration());
        listSongs.get(index).setCurrent(0);
        songAdapter.notifyItemChanged(index);

        ToastUtils.show(getActivity(), getString(R.string.error_mess));

        if (timer != null)
            timer.cancel();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Clears the flag first, so pause and resume work as soon as playback starts.
        isPrepare = false;
        player.start();
        listSongs.get(index).setPlaying(true);
        listSongs.get(index).setPause(false);
        listSongs.get(index).setDuration(player.getDuration());
        listSongs.get(index).setCurrent(0);
        songAdapter.notifyItemChanged(index);

        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops any preview when the fragment leaves the foreground and saves the last
            // position into the row. Any exception, for example when listSongs has no row at
            // index, ends the block silently.
            listSongs.get(index).setPlaying(false);
            listSongs.get(index).setPause(false);
            listSongs.get(index).setDuration(player.getDuration());
            listSongs.get(index).setCurrent(player.getCurrentPosition());
            songAdapter.notifyItemChanged(index);

            player.stop();
            player.reset();
            if (timer != null)
                timer.cancel();
        } catch (Exception ex) {

        }

    }

    @Override
    public void onDestroy() {
        try {
            // release() frees the player for good; after it the player must not be used again.
            // The row is only reset for a preview still on: index means nothing without one.
            super.onDestroy();
            // Only touches a row while a preview is set, so a list that has emptied since is not
            // indexed.
            if (soundCloud != null) {
                listSongs.get(index).setPlaying(false);
                listSongs.get(index).setPause(false);
                listSongs.get(index).setDuration(player.getDuration());
                listSongs.get(index).setCurrent(0);
                songAdapter.notifyItemChanged(index);
            }

            player.stop();
            player.release();
            if (timer != null)
                timer.cancel();
        } catch (Exception ex) {

        }

    }


    /**
     * Cancels the old timer first, so only one ticks at a time. It ticks immediately and then
     * every 1000 ms. The timer thread only posts the row update to the UI thread, and it skips
     * that when the fragment is detached.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listSongs.get(index).setPlaying(true);
                            listSongs.get(index).setPause(false);
                            listSongs.get(index).setCurrent(player.getCurrentPosition());
                            songAdapter.notifyItemChanged(index);
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Receiver of tag clicks. If it is null, clicks on tags do nothing.
     */
    public void setSoundCloudFragmentCallBack(SoundCloudFragmentCallBack soundCloudFragmentCallBack) {
        this.soundCloudFragmentCallBack = soundCloudFragmentCallBack;
    }

    public interface SoundCloudFragmentCallBack {
        void onClickTag(String tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so selection events reach the list only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelecteSongStateChangedEvent(SelectSongStateChangedEvent event) {
        onSelecteSongStateChanged(event.songId, event.type, event.state);
    }

    private void onSelecteSongStateChanged(int songId, int type, int state) {
        XLog.d(TAG, "songId " + songId + " type: " + type + " state: " + state);
        // Events that arrive while the fragment is hidden are dropped. The list is refreshed by
        // the next event that arrives while it is visible.
        if (!this.isVisible()) {
            return;
        }
        if (songAdapter != null) {
            // Redraws every row, because the event carries a song id and not a list position.
            songAdapter.notifyDataSetChanged();
        }
    }
}
