/*
 * Searches for videos, shows them in an endless grid under a row of tag buttons, and sends a
 * picked video to a karaoke box through SocketManager. search() clears the list and the page token
 * and starts a LoadingTask, and the grid's load-more listener starts another one that reuses the
 * saved token. LoadingTask picks one of three sources: the AnhHai source once the flag is set, the
 * YouTube search API while the app is online, or else the box's own search service. Each result
 * callback appends to the list the adapter reads, stores the next token and hides the progress
 * bars. Tag clicks and previews go to the host through IYoutubeFragCallBack, and selection events
 * from EventBus redraw the grid between onStart and onStop.
 */
package vn.os.remotehd.v2.vertical.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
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
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.event.SelectSongStateChangedEvent;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.AHModel;
import vn.os.remotehd.v2.model.AHVideo;
import vn.os.remotehd.v2.model.BaseModel;
import vn.os.remotehd.v2.model.Link;
import vn.os.remotehd.v2.model.Youtube;
import vn.os.remotehd.v2.model.YoutubeVideo;
import vn.os.remotehd.v2.sm.libs.XLog;
import vn.os.remotehd.v2.utils.AlertDialogUtils;
import vn.os.remotehd.v2.utils.IOnDialogClickListener;
import vn.os.remotehd.v2.utils.ToastUtils;
import vn.os.remotehd.v2.vertical.adapter.TagAdapter;
import vn.os.remotehd.v2.vertical.adapter.YoutubeVideoAdapter;
import vn.os.remotehd.v2.view.EndlessGridView;
import vn.os.remotehd.v2.youtube.IApiCallBack;

/**
 * Acts as the click and preview listener for the video adapter and the click listener for the tag
 * row. The host must call setiYoutubeFragCallBack, or tag clicks and previews are dropped without
 * notice.
 */
public class YoutubeFragment extends Fragment implements YoutubeVideoAdapter.IYoutubeVideoAdapterCallBack , TagAdapter.OnTagClickListener{
    String TAG = YoutubeFragment.class.getSimpleName();
    /**
     * prgMore is shown only by the load-more listener. Both bars are hidden by each finished or
     * failed load, except a result that is dropped because its task was cancelled.
     */
    ProgressBar prgMore, prgLoading;
    /**
     * Empty means "first page" and null "no page after the last one shown". Every source skips the
     * page token while this is empty and sends it once it is non-empty. search() resets it to
     * empty before a fresh query.
     */
    String nextPageToken = "";
    private YoutubeVideoAdapter youtubeVideoAdapter;
    private EndlessGridView listViewVideo;
    private String textSearch = "";
    /**
     * This same list object is handed to YoutubeVideoAdapter in findView, so the callbacks fill
     * the grid by adding to it and calling notifyDataSetChanged. Assigning a new list here would
     * cut the adapter off from later results.
     */
    private ArrayList<YoutubeVideo> listVideo = new ArrayList<YoutubeVideo>();
    /**
     * Total result count from the page info of the last YouTube or box reply; AnhHai replies leave
     * it unchanged.
     */
    int totalVideo = 0;
    int offSetVideo = 0;
    /**
     * Shared with TagAdapter. It is filled once per view in findView, from the app config or from
     * the default tag list.
     */
    ArrayList<String> listTag = new ArrayList<>();
    /**
     * True while a grid-triggered page load is pending, and cleared by the next success. On the
     * YouTube path it marks a result as an appended page, so the tracking call runs only for the
     * first page of a search.
     */
    boolean isLoadMore;
    private TextView tvStatus;
    /**
     * Set only by a 403 from YouTube and never cleared in this class, so every later load for the
     * life of the fragment uses the AnhHai source.
     */
    private boolean isLoadFromAnhHai = false;

    /**
     * The most recent task. getData cancels the one before it, and a cancelled task's callbacks
     * drop their result by checking isCancelled().
     */
    LoadingTask loadingTask;

    /**
     * dialog manager
     */
    private ProgressDialogFullScreen progressDialog;
    /**
     * Null until the host sets it. Every use checks for null first.
     */
    IYoutubeFragCallBack iYoutubeFragCallBack;

    TagAdapter tagAdapter;
    RecyclerView lvTags;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the inflated view gets no parent layout params here; the container
        // attaches it later.
        View view = inflater.inflate(R.layout.frag_youtube_vertical, null);
        findView(view);
        // Shown only on the older-box path in onClickVideo, and dismissed by getLinkPlay's
        // response handler.
        progressDialog = new ProgressDialogFullScreen(getActivity());
        progressDialog.setMessage(getString(R.string.loading_mess));
        progressDialog.setIndeterminate(true);
        return view;
    }

    private void findView(View view) {
        prgMore = (ProgressBar) view.findViewById(R.id.prgMore);
        prgLoading = (ProgressBar) view.findViewById(R.id.prgLoading);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        listViewVideo = (EndlessGridView) view.findViewById(R.id.gridview);
        youtubeVideoAdapter = new YoutubeVideoAdapter(getActivity(), listVideo);
        youtubeVideoAdapter.setiYoutubeVideoAdapterCallBack(this);
        listViewVideo.setAdapter(youtubeVideoAdapter);
        // The grid calls this when scrolled near its end. isLoadMore must be set before getData so
        // the success handler treats the reply as an appended page.
        listViewVideo.setOnLoadMoreListener(new EndlessGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null token: the last page is shown already.
                if (nextPageToken == null) {
                    return;
                }
                prgMore.setVisibility(View.VISIBLE);
                isLoadMore = true;
                getData();
            }
        });
        // Any touch on the grid hides the soft keyboard. Returning false leaves the touch
        // unconsumed, so scrolling and item clicks still work.
        listViewVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        // Any exception while building the tag row is swallowed, which can leave the row empty or
        // half filled instead of crashing the view.
        try {
            tagAdapter = new TagAdapter(getActivity(), listTag);
            tagAdapter.setOnTagClickListener(this);
            lvTags = (RecyclerView) view.findViewById(R.id.listviewTags);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            lvTags.setLayoutManager(linearLayoutManager);
            lvTags.setAdapter(tagAdapter);
            // Cleared first because findView runs again whenever the view is recreated, and the
            // tags would otherwise be added twice.
            listTag.clear();
            // Config tags are used only when both the config and its tag group exist; otherwise
            // the app's default YouTube tag list fills the row.
            if (App.getInstance().getAppConfig(getActivity()) != null && App.getInstance().getAppConfig(getActivity()).getTags() != null) {
                listTag.addAll(App.getInstance().getAppConfig(getActivity()).getTags().getYoutube());
            } else {
                listTag.addAll(App.getInstance().listDefaultYoutubeTags);
            }
            tagAdapter.notifyDataSetChanged();
        } catch (Exception e){

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The old task is cancelled so a late reply for an older query or page is not appended. For
     * example, if a new search starts while page two of the old one is loading, the old page is
     * dropped when it arrives.
     */
    private void getData() {
        if (loadingTask != null) {
            loadingTask.cancel(true);
        }
        loadingTask = new LoadingTask();
        loadingTask.execute();
    }

    /**
     * The list is cleared and redrawn at once, so old results disappear before the new ones load.
     * Resetting the token to empty makes every source fetch its first page.
     */
    public void search(String textSearch) {
        this.textSearch = textSearch;
        listVideo.clear();
        if (youtubeVideoAdapter != null) {
            youtubeVideoAdapter.notifyDataSetChanged();
        }
        nextPageToken = "";
        getData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Older-box path. Asks the backend for a playable link for the video, then sends command 7 to
     * the box. The progress dialog shown by the caller is dismissed in every case; a reply that
     * fails or holds no link shows the error toast.
     */
    private void getLinkPlay(YoutubeVideo youtubeVideo) {
        // The backend is asked for a link by video id only; the title and other fields are added
        // to the payload afterwards.
        HashMap<String, String> p = new HashMap<>();
        p.put("youtube_id", youtubeVideo.getId().getVideoId());
        ApiManager.get("http://backend.example/app/getyoutubelink", p, new ApiManager.CompleteListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!response.isError())  {
                    Link link = BaseModel.newGson().fromJson(response.getData().toString(), Link.class);
                    if (link != null &&link.getLink() != null) {
                        // The payload holds values in fixed positions: the numbers 2 and 0, the
                        // title, the playable link, and the video id with "1" in front. For id
                        // abc, the last entry is "1abc".
                        JSONArray json = new JSONArray();
                        json.put(2);
                        json.put(0);
                        json.put(youtubeVideo.getSnippet().getTitle());
                        json.put(link.getLink());
                        json.put("1" + youtubeVideo.getId().getVideoId());
                        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 7, json.toString());
                        progressDialog.dismiss();
                    } else {
                        if (getActivity() != null) {
                            ToastUtils.show(getActivity(), getString(R.string.error_mess));
                        }
                        progressDialog.dismiss();
                    }
                } else {
                    if (getActivity() != null) {
                        ToastUtils.show(getActivity(), getString(R.string.error_mess));
                    }
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onPreview(YoutubeVideo youtubeVideo) {
        // Asks the YouTube ApiManager for video info and passes the returned string to the host as
        // the preview link. A failure is ignored and gives the user no feedback.
        vn.os.remotehd.v2.youtube.ApiManager.getInstance().getVideoInfo(youtubeVideo.getId().getVideoId(), new IApiCallBack<String>() {
            @Override
            public void onSuccess(String data, String extra) {
                if (iYoutubeFragCallBack != null) {
                    iYoutubeFragCallBack.onPreviewVideo(data);
                }
            }
            @Override
            public void onFailed(int codeError, String message) {
            }
        });
    }

    @Override
    public void onClickVideo(YoutubeVideo youtubeVideo) {
        // Boxes at version 63 or above get command 8 at once. The link slot is empty, the id is
        // sent without a prefix, and "YOUTUBE" is added as a sixth entry. Lower versions, for
        // example 62, first show a confirm dialog and then take the command 7 path in getLinkPlay.
        if (Global.versionCodeKaraBox >= 63) {
            JSONArray json = new JSONArray();
            json.put(2);
            json.put(0);
            json.put(youtubeVideo.getSnippet().getTitle());
            json.put("");
            json.put(youtubeVideo.getId().getVideoId());
            json.put("YOUTUBE");
            SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 8, json.toString());
        } else {
            AlertDialogUtils.showInfoDialog(getActivity(), getString(R.string.NOTIFY), getString(R.string.priority_song_confirm), true, new IOnDialogClickListener() {
                @Override
                public void onClickOk() {
                    // The dialog shown here is dismissed only in getLinkPlay's response handler.
                    progressDialog.show();
                    getLinkPlay(youtubeVideo);
                }

                @Override
                public void onClickCancel() {

                }
            });
        }
    }

    public void setiYoutubeFragCallBack(IYoutubeFragCallBack iYoutubeFragCallBack) {
        this.iYoutubeFragCallBack = iYoutubeFragCallBack;
    }

    /**
     * Implemented by the host. onClickTag receives a tag keyword, and onPreviewVideo receives the
     * string returned by the video info request.
     */
    public interface IYoutubeFragCallBack {
        public void onClickTag(String keyword);
        void onPreviewVideo(String link);
    }

    /**
     * The fragment does not search on its own for a tag; it only passes the keyword to the host,
     * if one is set.
     */
    @Override
    public void onClickTag(String tag) {
        if (iYoutubeFragCallBack != null) {
            iYoutubeFragCallBack.onClickTag(tag);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so selection events are received only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handler redraws the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelecteSongStateChangedEvent(SelectSongStateChangedEvent event) {
        onSelecteSongStateChanged(event.songId, event.type, event.state);
    }

    /**
     * The song id, type and state are only logged. While the fragment is visible, the whole grid
     * is redrawn so rows can show the new selection state.
     */
    private void onSelecteSongStateChanged(int songId, int type, int state) {
        XLog.d(TAG, "onSelecteSongStateChanged type" + type);
        if (isVisible()) {
            if (youtubeVideoAdapter !=  null) {
                youtubeVideoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Chooses one source per run. The network calls take callbacks, and those callbacks, not
     * doInBackground, update the list, the token and the views.
     */
    private class LoadingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (isLoadFromAnhHai) {
                getFromAnhHai();
            } else {
                // Offline, search goes to the karaoke box on the local network instead of YouTube.
                if (App.getInstance().isOnline()) {
                    XLog.d(TAG, "search youtube");
                    Map<String, Object> p = new HashMap<String, Object>();
                    p.put("q", textSearch);
                    // Asks for up to 40 videos per page, of type video, with snippet data.
                    p.put("maxResults", 40);
                    p.put("type", "video");
                    p.put("part", "snippet");
                    // The token is sent only when it is non-empty. On a first page it is empty,
                    // and a null token never gets this far because onLoadMore returns early.
                    if (nextPageToken != null && !nextPageToken.equals("")) {
                        p.put("pageToken", nextPageToken);
                    }
                    ArrayList<String> keys = null;
                    if (App.getInstance().getAppConfig(getActivity()) != null) {
                        keys = App.getInstance().getAppConfig(getActivity()).getYoutube_keys();
                    }
                    // A key is picked at random from the configured list to spread requests across
                    // keys. With three keys, nextInt(3) gives an index from 0 to 2. With none, the
                    // built-in constant key is used.
                    if (keys != null && keys.size() > 0) {
                        int randomKey = new Random().nextInt(keys.size());
                        p.put("key", keys.get(randomKey));
                    } else {
                        p.put("key", Constant.YOUTUBE_KEY);
                    }

                    vn.os.remotehd.v2.youtube.ApiManager.getInstance().search(p, new IApiCallBack<Youtube>() {
                        @Override
                        public void onSuccess(Youtube data, String extra) {
                            XLog.d(TAG, "search youtube onSuccess");
                            if (isCancelled()) {
                                isLoadMore = false;
                                return;
                            }
                            if (isLoadMore) {
                                isLoadMore = false;
                            } else {
                                // Runs only for the first page of a search. The query, the source
                                // name and the device MAC are reported to the backend, and its
                                // reply is ignored.
                                HashMap<String, String> p = new HashMap<>();
                                p.put("q", textSearch);
                                p.put("source", "youtube");
                                p.put("mac", Global.mac);
                                ApiManager.get("http://backend.example/app/tracking", p, new ApiManager.CompleteListener() {
                                    @Override
                                    public void onResponse(ApiResponse response) {

                                    }
                                });
                            }
                            // The new token replaces the old one. A null token, on the last page,
                            // stops further loads until the next search.
                            nextPageToken = data.getNextPageToken();
                            totalVideo = data.getPageInfo().getTotalResults();
                            // Keeps only items that have a snippet whose live broadcast content is
                            // exactly "none". Live or upcoming items, and items without the field,
                            // are dropped, so a 40-item page can add fewer rows or none.
                            if (data.getItems() != null) {
                                for (YoutubeVideo y : data.getItems()) {
                                    if (y.getSnippet() != null) {
                                        String liveContent = y.getSnippet().getLiveBroadcastContent();
                                        if (liveContent != null && liveContent.equals("none")) {
                                            listVideo.add(y);
                                        }
                                    }
                                }
                            }
                            // The grid is told the load finished so it can trigger the next one on
                            // further scrolling.
                            youtubeVideoAdapter.notifyDataSetChanged();
                            listViewVideo.onLoadMoreComplete();
                            prgMore.setVisibility(View.GONE);
                            prgLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailed(int codeError, String message) {
                            XLog.d(TAG, "search youtube failed code: " + codeError + " message: " + message);
                            // 403 from YouTube switches this and every later load to the AH
                            // source. The current request is retried there at once, from its first
                            // page: a YouTube page token means nothing to it.
                            if (codeError == 403) {
                                isLoadFromAnhHai = true;
                                nextPageToken = "";
                                getFromAnhHai();
                            } else {
                                // Any other failure just ends the load; the list and the token
                                // stay as they were, so scrolling can retry the same page.
                                listViewVideo.onLoadMoreComplete();
                                prgMore.setVisibility(View.GONE);
                                prgLoading.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    getFromKaraokeBox();
                }
            }
            return null;
        }

        /**
         * Sends the same query parameters as the YouTube path plus "s" set to "youtube" to the
         * search service on the box at the app's stored IP.
         */
        private void getFromKaraokeBox() {
            XLog.d(TAG, "getFromKaraokeBox");
            Map<String, Object> p = new HashMap<String, Object>();
            p.put("s", "youtube");
            p.put("q", textSearch);
            p.put("maxResults", 40);
            p.put("type", "video");
            p.put("part", "snippet");
            if (nextPageToken != null && !nextPageToken.equals("")) {
                p.put("pageToken", nextPageToken);
            }
            ArrayList<String> keys = null;
            if (App.getInstance().getAppConfig(getActivity()) != null) {
                keys = App.getInstance().getAppConfig(getActivity()).getYoutube_keys();
            }
            // Unlike the YouTube path, no built-in key is used when none are configured; the key
            // parameter is simply left out.
            if (keys != null && keys.size() > 0) {
                int randomKey = new Random().nextInt(keys.size());
                p.put("key", keys.get(randomKey));
            }
            String karaokeBoxPath = "http://" + App.getInstance().getIp() + "/services/search.php?";
            vn.os.remotehd.v2.youtube.ApiManager.getInstance().getVideoFromKaraokeBox(karaokeBoxPath, p, new IApiCallBack<Youtube>() {
                @Override
                public void onSuccess(Youtube data, String extra) {
                    XLog.d(TAG, "getFromKaraokeBox onSuccess");
                    if (isCancelled()) {
                        isLoadMore = false;
                        return;
                    }
                    // No tracking call is made on this path, whether the result is a first page or
                    // not.
                    if (isLoadMore) {
                        isLoadMore = false;
                    }
                    // A null token from the box ends paging until the next search, as on the
                    // YouTube path.
                    nextPageToken = data.getNextPageToken();
                    totalVideo = data.getPageInfo().getTotalResults();
                    if (data.getItems() != null) {
                        for (YoutubeVideo y : data.getItems()) {
                            if (y.getSnippet() != null) {
                                String liveContent = y.getSnippet().getLiveBroadcastContent();
                                if (liveContent != null && liveContent.equals("none")) {
                                    listVideo.add(y);
                                }
                            }
                        }
                    }
                    youtubeVideoAdapter.notifyDataSetChanged();
                    listViewVideo.onLoadMoreComplete();
                    prgMore.setVisibility(View.GONE);
                    prgLoading.setVisibility(View.GONE);
                }

                @Override
                public void onFailed(int codeError, String message) {
                    XLog.d(TAG, "getFromKaraokeBox onFailed code: " + codeError + " message: " + message);
                    // A failure ends the load and leaves the list and token unchanged.
                    listViewVideo.onLoadMoreComplete();
                    prgMore.setVisibility(View.GONE);
                    prgLoading.setVisibility(View.GONE);

                }
            });
        }

        /**
         * Builds the device details this source takes: the Android ID, the model, the OS release
         * and the app version name and code.
         */
        private void getFromAnhHai() {
            String mDeviceId = Settings.Secure.getString(App.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String DN = Build.MODEL;
            String OS = String.format("Android:%s", Build.VERSION.RELEASE);

            // Get Version Info
            String VN = "";
            String VC = "";
            // If the package lookup fails, the version name and code stay empty strings in the
            // user agent.
            try {
                PackageInfo pInfo = App.getInstance().getPackageManager()
                        .getPackageInfo(App.getInstance().getPackageName(), 0);
                VN = pInfo.versionName;
                VC = String.valueOf(pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // For example, a device with model M on Android 9 running version 2.1 with code 21
            // gives "dn:M~os:Android:9~vn:2.1~vc:21".
            String UA = String.format("dn:%s~os:%s~vn:%s~vc:%s", DN, OS, VN, VC);
            String IP = Global.publicIP;
            // A non-empty token means a following page, so it is sent as the page address;
            // otherwise the first-page request is made with the search text alone.
            if (nextPageToken != null && !nextPageToken.equals("")) {
                vn.os.remotehd.v2.youtube.ApiManager.getInstance().getAHVideo(UA, mDeviceId, DN, OS, VN, VC, IP, nextPageToken, textSearch, new IApiCallBack<AHModel>() {
                    @Override
                    public void onSuccess(AHModel data, String extra) {
                        if (isCancelled()) {
                            isLoadMore = false;
                            return;
                        }
                        if (isLoadMore) {
                            isLoadMore = false;
                        }
                        // The next_url value is kept in nextPageToken, so paging works as it does
                        // for the other sources, and a null value ends it.
                        nextPageToken = data.getNext_url();
                        // Each AnhHai item becomes a YoutubeVideo with its id, one thumbnail and
                        // its title, and the two other snippet strings left empty. These items
                        // skip the live-content filter.
                        for (AHVideo ahVideo : data.getList()) {
                            YoutubeVideo.Id id = new YoutubeVideo.Id(ahVideo.getVideo_id());
                            YoutubeVideo.Thumbnail thumbnail = new YoutubeVideo.Thumbnail(ahVideo.getThumb());
                            YoutubeVideo.Thumbnails thumbnails = new YoutubeVideo.Thumbnails(thumbnail);
                            YoutubeVideo.Snippet snippet = new YoutubeVideo.Snippet(ahVideo.getTitle(), "", thumbnails, "");
                            YoutubeVideo youtubeVideo = new YoutubeVideo(id, snippet);
                            listVideo.add(youtubeVideo);
                        }
                        youtubeVideoAdapter.notifyDataSetChanged();
                        listViewVideo.onLoadMoreComplete();
                        prgLoading.setVisibility(View.GONE);
                        prgMore.setVisibility(View.GONE);
                        // The status text appears only when the list is still empty after the
                        // reply. Only this source's callbacks change it.
                        if (listVideo.size() == 0) {
                            tvStatus.setVisibility(View.VISIBLE);
                        } else {
                            tvStatus.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed(int codeError, String message) {
                        // On failure, the status text likewise shows only if nothing has been
                        // loaded yet.
                        listViewVideo.onLoadMoreComplete();
                        prgLoading.setVisibility(View.GONE);
                        prgMore.setVisibility(View.GONE);
                        if (listVideo.size() == 0) {
                            tvStatus.setVisibility(View.VISIBLE);
                        } else {
                            tvStatus.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // First-page request: no page address is passed, only the device details and the
                // search text.
                vn.os.remotehd.v2.youtube.ApiManager.getInstance().getAHVideo(UA, mDeviceId, DN, OS, VN, VC, IP, textSearch, new IApiCallBack<AHModel>() {
                    @Override
                    public void onSuccess(AHModel data, String extra) {
                        if (isCancelled()) {
                            isLoadMore = false;
                            return;
                        }
                        if (isLoadMore) {
                            isLoadMore = false;
                        }
                        // The next_url from the first page becomes the token that load-more will
                        // send to the paged request above.
                        nextPageToken = data.getNext_url();
                        for (AHVideo ahVideo : data.getList()) {
                            YoutubeVideo.Id id = new YoutubeVideo.Id(ahVideo.getVideo_id());
                            YoutubeVideo.Thumbnail thumbnail = new YoutubeVideo.Thumbnail(ahVideo.getThumb());
                            YoutubeVideo.Thumbnails thumbnails = new YoutubeVideo.Thumbnails(thumbnail);
                            YoutubeVideo.Snippet snippet = new YoutubeVideo.Snippet(ahVideo.getTitle(), "", thumbnails, "");
                            YoutubeVideo youtubeVideo = new YoutubeVideo(id, snippet);
                            listVideo.add(youtubeVideo);
                        }
                        youtubeVideoAdapter.notifyDataSetChanged();
                        listViewVideo.onLoadMoreComplete();
                        prgLoading.setVisibility(View.GONE);
                        prgMore.setVisibility(View.GONE);
                        // An empty first page shows the status text; otherwise it is hidden.
                        if (listVideo.size() == 0) {
                            tvStatus.setVisibility(View.VISIBLE);
                        } else {
                            tvStatus.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed(int codeError, String message) {
                        // A failed first page with an empty list shows the status text, as in the
                        // paged handler.
                        listViewVideo.onLoadMoreComplete();
                        prgLoading.setVisibility(View.GONE);
                        prgMore.setVisibility(View.GONE);
                        if (listVideo.size() == 0) {
                            tvStatus.setVisibility(View.VISIBLE);
                        } else {
                            tvStatus.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }
}
