/*
 * Shows a searchable, paged list of Mixcloud tracks under a horizontal row of tags, sends a chosen
 * track to the karaoke box over the socket, and previews tracks through one shared MediaPlayer.
 * search() clears the list and starts a LoadingTask. Scrolling to the last fully visible row calls
 * loadMore(), which starts another task whose offset is the current list size, so pages of 20 are
 * appended in order. Results come from the online search API when the app is online, and from the
 * karaoke box's own search service otherwise. Preview state lives in mixCloudSong, index and the
 * row flags of listSongs, which the player callbacks and a one-second timer keep in step.
 */
package vn.os.remotehd.v2.vertical.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import vn.os.remotehd.v2.model.MixCloudSong;
import vn.os.remotehd.v2.sm.libs.XLog;
import vn.os.remotehd.v2.utils.ToastUtils;
import vn.os.remotehd.v2.vertical.adapter.MixCloudAdapter;
import vn.os.remotehd.v2.vertical.adapter.TagAdapter;
import vn.os.remotehd.v2.youtube.IApiCallBack;

/**
 * Handles row and tag taps from the two adapters and the preview player's prepared, error and
 * completion events, all on this one instance.
 */
public class MixCloudFragment extends Fragment implements MixCloudAdapter.OnSongClickListener
        , TagAdapter.OnTagClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private final static String TAG = MixCloudFragment.class.getSimpleName();
    RecyclerView lvTags;
    RecyclerView listViewSong;
    MixCloudAdapter songAdapter;
    TagAdapter tagAdapter;
    ProgressBar prgLoading, prgMore;
    /**
     * Handed to MixCloudAdapter in findView as the same list object, so it is only cleared and
     * appended in place and never reassigned; each song's index equals its position here.
     */
    ArrayList<MixCloudSong> listSongs = new ArrayList<>();
    /**
     * Handed to TagAdapter in findView and filled once there, from the app config's Mixcloud tags
     * or, when the config or its tags are missing, from the app's default list.
     */
    ArrayList<String> listTag = new ArrayList<>();
    private String keyword;
    private ProgressDialogFullScreen progressDialog;
    MixCloudFragmentCallBack mixCloudFragmentCallBack;
    /**
     * One MediaPlayer serves the fragment's whole life: it is created in onCreateView, reset
     * between previews and released in onDestroy.
     */
    MediaPlayer player;
    /**
     * Song being previewed, or null when there is none; search and onDestroy check it before
     * touching the preview row.
     */
    private MixCloudSong mixCloudSong;
    /**
     * Ticks every second while a preview plays; it is cancelled on pause, completion, error,
     * search and teardown, and replaced by startTimer.
     */
    Timer timer;
    /**
     * While true, onPausePlaySong does nothing; onPrepared sets it back to false.
     */
    boolean isPrepare;
    /**
     * Milliseconds into the track where the last pause happened; resuming seeks back to this
     * point.
     */
    private int pausePosition;
    /**
     * Position in listSongs of the song being previewed, taken from MixCloudSong.getIndex(). It
     * stays valid only while the list is not cleared by search, which ends the preview.
     */
    private int index;
    /**
     * Set by the scroll listener before loadMore. A page that arrives with it set is a next page,
     * so it skips the search tracking call and clears the flag.
     */
    boolean isLoadMore;
    private boolean isLoading;
    /**
     * Most recent fetch. getData cancels it before starting another one, and its callbacks check
     * isCancelled so that a stale page is dropped.
     */
    LoadingTask loadingTask;

    /**
     * Lets the host handle a tapped tag; this fragment only forwards the tag text.
     */
    public interface MixCloudFragmentCallBack {
        void onClickTag(String tag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied to the
        // root view.
        View rootView = inflater.inflate(R.layout.frag_sound_cloud_vertical, null);
        findView(rootView);
        // Listeners are set before any source is loaded, so the prepared, error and completion
        // events all reach this fragment.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        progressDialog = new ProgressDialogFullScreen(getActivity());
        progressDialog.setMessage(getString(R.string.loading_mess));
        progressDialog.setIndeterminate(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void findView(View view) {
        prgMore = (ProgressBar) view.findViewById(R.id.prgMore);
        prgLoading = (ProgressBar) view.findViewById(R.id.prgLoading);
        songAdapter = new MixCloudAdapter(getActivity(), listSongs);
        songAdapter.setOnSongClickListener(this);
        listViewSong = (RecyclerView) view.findViewById(R.id.listview);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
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
                // An empty list has no last row to reach, so there is nothing to page from.
                if (recyclerView.getAdapter().getItemCount() == 0) {
                    return;
                }
                int lastCompletePos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                // -1 means no row is fully visible yet, for example during layout.
                if (lastCompletePos == -1) {
                    return;
                }
                // Example: with 20 songs loaded, fully showing row 19 asks for the page at offset
                // 20. This can fire on every scroll event while the last row stays visible; each
                // call cancels the previous task in getData.
                if (lastCompletePos == recyclerView.getAdapter().getItemCount() - 1) {
                    isLoadMore = true;
                    loadMore();
                }
            }
        });
        // Touching the list hides the soft keyboard of whatever view has focus; returning false
        // leaves the touch to the RecyclerView so it still scrolls.
        listViewSong.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        // Any exception while building the tag row is caught and dropped, so the song list set up
        // above keeps working.
        try {
            tagAdapter = new TagAdapter(getActivity(), listTag);
            tagAdapter.setOnTagClickListener(this);
            lvTags = (RecyclerView) view.findViewById(R.id.listviewTags);
            final LinearLayoutManager tagLayoutManager = new LinearLayoutManager(getActivity());
            tagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            lvTags.setLayoutManager(tagLayoutManager);
            lvTags.setAdapter(tagAdapter);
            listTag.clear();
            // The config is read up to three times here. The default tags are used when there is
            // no config or it has no tags block.
            if (App.getInstance().getAppConfig(getActivity()) == null ||
                    App.getInstance().getAppConfig(getActivity()).getTags() == null) {
                listTag.addAll(App.getInstance().listDefaultMixCloudTags);
            } else {
                listTag.addAll(App.getInstance().getAppConfig(getActivity()).getTags().getMixcloud());
            }
            tagAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    /**
     * Pages only when at least one song is already loaded, so an empty list is filled only through
     * search.
     */
    private void loadMore() {
        if (listSongs != null) {
            if (listSongs.size() > 0) {
                prgMore.setVisibility(View.VISIBLE);
                getData();
            }
        }
    }

    /**
     * Cancels the running task first. cancel(true) may interrupt its background thread, and the
     * callbacks test isCancelled so that a replaced task's page is not appended.
     */
    private void getData() {
        if (loadingTask != null) {
            loadingTask.cancel(true);
        }
        loadingTask = new LoadingTask();
        loadingTask.execute();
    }


    /**
     * Asks for one page of 20 songs at offset listSongs.size() and appends the result. All UI
     * updates happen in the API callbacks, not in onPostExecute.
     */
    private class LoadingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // A null keyword becomes empty. The online search sends it as it is, while
            // getFromKaraokeBox then leaves out q.
            if (keyword == null) {
                keyword = "";
            }
            // Online, the public search API is used; offline, the request goes to the karaoke box
            // at the IP that App holds.
            if (App.getInstance().isOnline()) {
                vn.os.remotehd.v2.mixcloud.ApiManager.getInstance().searchSongs(keyword, 20, listSongs.size(), new IApiCallBack<ArrayList<MixCloudSong>>() {
                    @Override
                    public void onSuccess(ArrayList<MixCloudSong> songs, String message) {
                        if (isCancelled()) {
                            isLoadMore = false;
                            return;
                        }
                        // A page loaded by scrolling only clears the flag. A fresh search is
                        // reported to the tracking endpoint with keyword, source and device MAC,
                        // and that response is ignored.
                        if (isLoadMore) {
                            isLoadMore = false;

                        } else {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("q", keyword);
                            params.put("source", "mixcloud");
                            params.put("mac", Global.mac);
                            ApiManager.get("http://api.remote-host.example/app/tracking", params, new ApiManager.CompleteListener() {
                                @Override
                                public void onResponse(ApiResponse response) {

                                }
                            });
                        }
                        if (songs != null) {
                            for (MixCloudSong song : songs) {
                                // Index is the position the song is about to take: with 20 songs
                                // loaded, the next page gets indexes 20 to 39. onTry later uses it
                                // as the preview row.
                                song.setIndex(listSongs.size());
                                listSongs.add(song);
                            }
                        }
                        songAdapter.notifyDataSetChanged();
                        prgMore.setVisibility(View.GONE);
                        prgLoading.setVisibility(View.GONE);

                    }

                    @Override
                    public void onFailed(int error_code, String message) {
                        prgMore.setVisibility(View.GONE);
                        prgLoading.setVisibility(View.GONE);
                    }
                });
            } else {
                getFromKaraokeBox();
            }

            return null;
        }

        private void getFromKaraokeBox() {
            // The box search URL is built from App's current IP; the trailing "?" is there so the
            // params can follow as a query.
            String karaokeBoxPath = "http://" + App.getInstance().getIp() + "/services/search.php?";
            Map<String, Object> params = new HashMap<>();
            params.put("s", "mixcloud");
            if (keyword != null && keyword.length() > 0) {
                params.put("q", keyword);
            }
            // Uses the same page size and offset rule as the online search, so paging behaves the
            // same offline.
            params.put("limit", 20);
            params.put("offset", listSongs.size());
            params.put("type", "cloudcast");
            vn.os.remotehd.v2.mixcloud.ApiManager.getInstance().getSongFromKaraokeBox(karaokeBoxPath, params, new IApiCallBack<ArrayList<MixCloudSong>>() {
                @Override
                public void onSuccess(ArrayList<MixCloudSong> songs, String message) {
                    if (isCancelled()) {
                        isLoadMore = false;
                        return;
                    }
                    if (isLoadMore) {
                        isLoadMore = false;
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("q", keyword);
                        params.put("source", "mixcloud");
                        params.put("mac", Global.mac);
                        ApiManager.get("http://api.remote-host.example/app/tracking", params, new ApiManager.CompleteListener() {
                            @Override
                            public void onResponse(ApiResponse response) {

                            }
                        });
                    }
                    if (songs != null) {
                        for (MixCloudSong song : songs) {
                            song.setIndex(listSongs.size());
                            listSongs.add(song);
                        }
                    }
                    songAdapter.notifyDataSetChanged();
                    prgMore.setVisibility(View.GONE);
                    prgLoading.setVisibility(View.GONE);

                }

                @Override
                public void onFailed(int error_code, String message) {
                    XLog.e("Get Song From MixCloud: " + message);
                    prgMore.setVisibility(View.GONE);
                    prgLoading.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * A new search clears results before loading, so the offset restarts at 0, and ends a preview
     * still on, as its row goes with the list. Adapter and progress bar are null-checked because
     * this can run before onCreateView.
     */
    public void search(String kw) {
        keyword = kw;
        if (mixCloudSong != null) {
            if (timer != null) {
                timer.cancel();
            }
            player.reset();
            mixCloudSong = null;
        }
        listSongs.clear();
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        if (prgLoading != null) {
            prgLoading.setVisibility(View.VISIBLE);
        }
        getData();

    }

    @Override
    public void onSongClick(MixCloudSong song) {
        // Select-song request sent to the karaoke box
        JSONArray array = new JSONArray();
        // Fields in order: 8, 0, song name, an empty string, URL and uploader name. The first
        // field repeats the command code 8 that is passed with the request below.
        array.put(8);
        array.put(0);
        array.put(song.getName());
        array.put("");
        array.put(song.getUrl());
        // song.getUser() must not be null here.
        array.put(song.getUser().getName());
        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 8, array.toString());
    }

    @Override
    public void onClickTag(String text) {
        if (mixCloudFragmentCallBack != null) {
            mixCloudFragmentCallBack.onClickTag(text);
        }
    }


    /**
     * Starts a preview: stops any earlier one, records the new song and its row, then sends the
     * song's Mixcloud URL and the MAC to the server. An error reply shows a toast on the UI
     * thread; otherwise the reply is only logged.
     */
    @Override
    public void onTry(MixCloudSong item) {
        XLog.d(TAG, item.getName());
        // The previous preview is stopped and its row un-marked before switching.
        if (mixCloudSong != null) {
            if (timer != null) {
                timer.cancel();
            }
            listSongs.get(index).setPlaying(false);
            songAdapter.notifyItemChanged(index);
            player.stop();
            player.reset();
        }
        mixCloudSong = item;
        index = mixCloudSong.getIndex();
        HashMap<String, String> params = new HashMap<>();
        params.put("mixcloud_url", item.getUrl());
        params.put("mac", Global.mac);
        ApiManager.get("http://api.remote-host.example/mixcloud", params, new ApiManager.CompleteListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isError()) {
                    XLog.d(response.getMessage());
                    if (getActivity() != null) {
                        // getActivity is checked because the reply can arrive after the fragment
                        // is detached.
                        ToastUtils.showInUIThread(getActivity(), getString(R.string.error_mess));
                    }
                } else {
                    XLog.d(response.getData().toString());
                }
            }
        });
    }

    @Override
    public void onPausePlaySong() {
        if (isPrepare) {
            return;
        }
        // Pausing stores the position in pausePosition; resuming seeks back to it and restarts the
        // one-second progress timer.
        if (player.isPlaying()) {
            if (timer != null) {
                timer.cancel();
            }
            player.pause();
            pausePosition = player.getCurrentPosition();
            // The row stays marked as playing but paused, and it keeps the duration and the
            // position where playback froze.
            listSongs.get(index).setPlaying(true);
            listSongs.get(index).setPause(true);
            listSongs.get(index).setDuration(player.getDuration());
            listSongs.get(index).setCurrent(player.getCurrentPosition());
            songAdapter.notifyItemChanged(index);
        } else {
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
    public void onCompletion(MediaPlayer mp) {
        mp.stop();
        mp.reset();
        listSongs.get(index).setPlaying(false);
        listSongs.get(index).setPause(false);
        listSongs.get(index).setDuration(player.getDuration());
        listSongs.get(index).setCurrent(0);
        songAdapter.notifyItemChanged(index);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        listSongs.get(index).setPlaying(false);
        listSongs.get(index).setPause(false);
        listSongs.get(index).setDuration(player.getDuration());
        listSongs.get(index).setCurrent(0);
        songAdapter.notifyItemChanged(index);
        ToastUtils.show(getActivity(), getString(R.string.error_mess));
        if (timer != null) {
            timer.cancel();
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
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
            listSongs.get(index).setPlaying(false);
            listSongs.get(index).setPause(false);
            listSongs.get(index).setDuration(player.getDuration());
            listSongs.get(index).setCurrent(player.getCurrentPosition());
            songAdapter.notifyItemChanged(index);
            player.stop();
            player.reset();
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first. The try keeps any exception from the teardown, such as an
        // index with no matching row, from escaping.
        try {
            super.onDestroy();
            // The row is only reset for a preview still on: index means nothing without one.
            if (mixCloudSong != null) {
                listSongs.get(index).setPlaying(false);
                listSongs.get(index).setPause(false);
                listSongs.get(index).setDuration(player.getDuration());
                listSongs.get(index).setCurrent(0);
                songAdapter.notifyItemChanged(index);
            }
            player.stop();
            player.release();
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Replaces any earlier timer and posts a row update every 1000 ms, starting at once. The Timer
     * thread only schedules; the list and the player are touched on the UI thread, and ticks are
     * skipped while the fragment is detached.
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
     * The host must set this for tag taps to have any effect; while it is null, taps are ignored.
     */
    public void setMixCloudFragmentCallBack(MixCloudFragmentCallBack mixCloudFragmentCallBack) {
        this.mixCloudFragmentCallBack = mixCloudFragmentCallBack;
    }


    /**
     * Registers for SelectSongStateChangedEvent only while started, paired with the unregister in
     * onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelecteSongStateChangedEvent(SelectSongStateChangedEvent evt) {
        onSelecteSongStateChanged(evt.songId, evt.type, evt.state);
    }

    private void onSelecteSongStateChanged(int songId, int type, int state) {
        XLog.d(TAG, "songId " + songId + " type: " + type + " state: " + state);
        // Only a visible fragment redraws. The id, type and state are only logged, and the whole
        // list is redrawn.
        if (isVisible()) {
            if (songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
        }
    }
}
