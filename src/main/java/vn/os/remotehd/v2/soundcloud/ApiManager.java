/*
 * Lazily builds one Retrofit client for the SoundCloud root and offers three asynchronous track
 * fetches. Each fetch reads the body as a string and wraps the top-level array as a "tracks"
 * object so Gson can map it to ListSoundCloud. It then passes the list to IApiCallBack. An HTTP
 * error reports its status code, and a transport failure reports -1.
 */
package vn.os.remotehd.v2.soundcloud;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import vn.os.remotehd.v2.model.ListSoundCloud;
import vn.os.remotehd.v2.model.SoundCloud;
import vn.os.remotehd.v2.sm.libs.GsonHelper;
import vn.os.remotehd.v2.sm.libs.XLog;
import vn.os.remotehd.v2.youtube.IApiCallBack;

public class ApiManager {
    static Retrofit   retrofit;
    static ApiManager apiManager;
    static Api        api;

    /**
     * The first call builds the client and the Api proxy, and later calls reuse them.
     */
    public static ApiManager getInstance() {
        if (apiManager == null) {
            apiManager = new ApiManager();
            // No converter is added, so every response stays a raw ResponseBody.
            retrofit = new Retrofit.Builder().baseUrl(Constant.ROOT).build();
            api = retrofit.create(Api.class);
        }
        return apiManager;
    }

    /**
     * Search SoundCloud
     */
    public void searchSongs(String query, int limit, int offset, final IApiCallBack<ArrayList<SoundCloud>> callBack) {
        Call<ResponseBody> responseBodyCall = api.searchSongs(limit, offset, query);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                // With no callback the response is dropped unread.
                if (callBack == null) return;
                if (response.isSuccess()) {
                    try {
                        String data = response.body().string();
                        // A body [{…},{…}] becomes {tracks:[{…},{…}]}. Gson's fromJson reads
                        // strings leniently, so the unquoted name is accepted.
                        data = "{tracks:" + data + "}";
                        ListSoundCloud listSoundCloud = GsonHelper.getGsonSettingForYoutube().fromJson(data, ListSoundCloud.class);
                        callBack.onSuccess(listSoundCloud.getTracks(), response.message());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onFailed(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callBack != null) {
                    // -1 separates a network or transport failure from real HTTP codes.
                    callBack.onFailed(-1, t.getMessage());
                }
            }
        });
    }

    /**
     * Get soundCloud
     */
    public void getSongs(int limit, int offset, final IApiCallBack<ArrayList<SoundCloud>> callBack) {
        Call<ResponseBody> responseBodyCall = api.loadSongs(limit, offset);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                if (callBack == null) return;
                if (response.isSuccess()) {
                    try {
                        String data = response.body().string();
                        // The key is quoted here, and parsing uses the underscore naming policy
                        // instead of IDENTITY.
                        data = "{\"tracks\":" + data + "}";
                        ListSoundCloud listSoundCloud = GsonHelper.getGsonSetting().fromJson(data, ListSoundCloud.class);
                        callBack.onSuccess(listSoundCloud.getTracks(), response.message());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onFailed(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callBack != null) {
                    callBack.onFailed(-1, t.getMessage());
                }
            }
        });
    }

    /**
     * Get SC from karaoke
     */
    public void getSCFromKaraokeBox(String url, Map<String, Object> params, final IApiCallBack<ArrayList<SoundCloud>> callBack) {
        // url may be absolute and point at the box. params are sent as query parameters.
        Call<ResponseBody> responseBodyCall = api.getApi(url, params);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                if (callBack == null) {
                    return;
                }
                if (response.isSuccess()) {
                    try {
                        String data = response.body().string();
                        // A no-op while XLog.DEBUG is false, but the whole body is still
                        // concatenated.
                        XLog.d("TAg", "getSCFromKaraokeBox " + data);
                        // An empty body reports onFailed with the success status, for example 200.
                        if (data != null && data.length() > 0) {
                            data = "{tracks:" + data + "}";
                            ListSoundCloud listSoundCloud = GsonHelper.getGsonSettingForYoutube().fromJson(data, ListSoundCloud.class);
                            callBack.onSuccess(listSoundCloud.getTracks(), response.message());
                        } else {
                            callBack.onFailed(response.code(), response.message());
                        }
                    } catch (Exception ex) {
                        callBack.onFailed(response.code(), response.message());
                        ex.printStackTrace();
                    }

                } else {
                    XLog.d("TAg", "response.message() " + response.message());
                    callBack.onFailed(response.code(), response.message());
                }

            }

            @Override
            public void onFailure(Throwable t) {
                if (callBack != null) {
                    callBack.onFailed(-1, t.getMessage());
                }
            }
        });

    }
}
