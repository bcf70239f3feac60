/*
 * Sends the app's video lookups asynchronously and turns each reply into a result for an
 * IApiCallBack. getInstance builds three Retrofit clients, one for the search root, one for the
 * video-info root and one for a fixed host, and each public method enqueues a call on one of them.
 * The callbacks share one shape: with no callback the reply is dropped, an HTTP success is read as
 * a string and parsed, an HTTP error passes its code and message to onFailed, and a transport
 * failure reports -1. The services are static fields set only by getInstance, so the methods rely
 * on it having run first.
 */
package vn.os.remotehd.v2.youtube;

import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import vn.os.remotehd.v2.model.AHModel;
import vn.os.remotehd.v2.model.Youtube;
import vn.os.remotehd.v2.sm.libs.GsonHelper;
import vn.os.remotehd.v2.sm.libs.XLog;

public class ApiManager {

    /**
     * Shared instance, null until the first getInstance call.
     */
    static ApiManager apiManager;
    /**
     * One client per base url; each one creates only the service interface built beside it below.
     */
    static Retrofit retrofit, videoInfoRetrofit, ahRetrofit;
    static Api api;
    static VideoInfoApi videoInfoApi;
    static AHApi ahApi;

    /**
     * Lazy and not synchronized: two threads calling this at once can each build the clients, and
     * the last write wins. All three services are built together, so once apiManager is set, api,
     * videoInfoApi and ahApi are ready too.
     */
    public static ApiManager getInstance() {
        if (apiManager == null) {
            apiManager = new ApiManager();
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constant.ROOT)
                    .build();
            // No converter factory is added, so every service returns a raw ResponseBody and all
            // parsing happens in the callbacks here.
            api = retrofit.create(Api.class);

            videoInfoRetrofit = new Retrofit.Builder()
                    .baseUrl(Constant.ROOT_YTB)
                    .build();
            videoInfoApi = videoInfoRetrofit.create(VideoInfoApi.class);

            ahRetrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10:8086")
                    .build();
            // AHApi's paths begin with "/", so they resolve from the root of this host.
            ahApi = ahRetrofit.create(AHApi.class);
        }
        return apiManager;
    }

    /**
     * The args map becomes the search request's query string. The reply is parsed into Youtube
     * with GsonHelper's Youtube settings, and onSuccess receives the HTTP status message with it.
     */
    public void search(Map<String, Object> args, final IApiCallBack<Youtube> callBack) {
        Call<ResponseBody> call = api.search(args);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                // Returning before any read means the body is never consumed when no listener was
                // given.
                if (callBack == null) return;
                // isSuccess is true only for 2xx codes; any other code goes straight to onFailed
                // with that code.
                if (response.isSuccess()) {
                    try {
                        // The body is read as a string before parsing; a read error or a body that
                        // is not JSON is reported as a failure.
                        String data = response.body().string();
                        Youtube youtube = GsonHelper.getGsonSettingForYoutube().fromJson(data, Youtube.class);
                        callBack.onSuccess(youtube, response.message());
                    } catch (IOException | JsonSyntaxException e) {
                        callBack.onFailed(response.code(), response.message());
                        e.printStackTrace();
                    }
                } else {
                    callBack.onFailed(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callBack != null) {
                    // -1 marks a failure with no HTTP response at all, such as a network error;
                    // the message comes from the throwable.
                    callBack.onFailed(-1, t.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the video-info page for one id, splits the url-encoded body into pairs, decodes the
     * stream map, and delivers the url of the first MP4 entry whose quality is hd720 or medium.
     */
    public void getVideoInfo(String videoId, final IApiCallBack<String> callBack) {
        Call<ResponseBody> call = videoInfoApi.getVideoInfo(videoId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                if (callBack == null) return;
                if (response.isSuccess()) {
                    try {
                        String data = response.body().string();
                        // Pairs are split on "&" and then "="; a piece without exactly one "=" is
                        // dropped. For example "a=1&b&c=2=3" keeps only a=1. A repeated key keeps
                        // its last value, and values stay encoded here.
                        String[] qsn = data.split("&");
                        Map<String, String> videoInfo = new HashMap<>();
                        for (String s : qsn) {
                            String[] s2 = s.split("=");
                            if (s2.length == 2) {
                                videoInfo.put(s2[0], s2[1]);
                            }
                        }
                        String status = videoInfo.get("status");
                        String streamMap = videoInfo.get("url_encoded_fmt_stream_map");
                        // A body with no usable "status" or stream-map pair fails like any status
                        // other than "ok".
                        if ("ok".equals(status) && streamMap != null) {
                            // Once decoded, the stream map is a comma-separated list of entries,
                            // each itself an "&"-joined query string parsed the same way below.
                            String url = URLDecoder.decode(streamMap, "UTF-8");
                            String[] urls = url.split(",");
                            for (String eUrl : urls) {
                                String[] qsn2 = eUrl.split("&");
                                Map<String, String> videoInfo2 = new HashMap<>();
                                for (String s : qsn2) {
                                    String[] s2 = s.split("=");
                                    if (s2.length == 2) {
                                        videoInfo2.put(s2[0], s2[1]);
                                    }
                                }
                                // Entries are checked in list order and the first hd720 or medium
                                // MP4 wins. So with entries [medium mp4, hd720 mp4], the medium
                                // url is returned. The url value is decoded once more before it is
                                // passed to onSuccess.
                                if (URLDecoder.decode(videoInfo2.get("quality")).equals("hd720") && URLDecoder.decode(videoInfo2.get("type")).contains("video/mp4")) {
                                    callBack.onSuccess(URLDecoder.decode(videoInfo2.get("url")), "");
                                    return;
                                } else if (URLDecoder.decode(videoInfo2.get("quality")).equals("medium") && URLDecoder.decode(videoInfo2.get("type")).contains("video/mp4")) {
                                    callBack.onSuccess(URLDecoder.decode(videoInfo2.get("url")), "");
                                    return;
                                }
                            }
                            // errCode 0 means the status was ok but no matching MP4 stream was
                            // found. The else branch also uses 0, for a status other than "ok" or
                            // no stream map.
                            callBack.onFailed(0, "");
                        } else {
                            callBack.onFailed(0, "");
                        }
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
     * Sends the device fields and query to the fixed host's search path. The reply is parsed into
     * AHModel using the same Gson settings as the Youtube replies.
     */
    public void getAHVideo(String ua, String mac, String dn, String os,
                           String vn, String vc, String ip, String query,
                           final IApiCallBack<AHModel> callBack) {
        Call<ResponseBody> call = ahApi.getVideo(ua, mac, dn, os, vn, vc, ip, query);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                if (callBack == null) return;
                if (response.isSuccess()) {
                    try {
                        String data = response.body().string();
                        AHModel ahModel = GsonHelper.getGsonSettingForYoutube().fromJson(data, AHModel.class);
                        callBack.onSuccess(ahModel, response.message());
                    } catch (IOException | JsonSyntaxException e) {
                        callBack.onFailed(response.code(), response.message());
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
     * Same as the other overload but also sends next as next_url; the reply is handled
     * identically.
     */
    public void getAHVideo(String ua, String mac, String dn, String os,
                           String vn, String vc, String ip, String next,
                           String query,
                           final IApiCallBack<AHModel> callBack) {
        Call<ResponseBody> call = ahApi.getVideo(ua, mac, dn, os, vn, vc, ip, next, query);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                if (callBack == null) return;
                if (response.isSuccess()) {
                    try {
                        String data = response.body().string();
                        AHModel ahModel = GsonHelper.getGsonSettingForYoutube().fromJson(data, AHModel.class);
                        callBack.onSuccess(ahModel, response.message());
                    } catch (IOException | JsonSyntaxException e) {
                        callBack.onFailed(response.code(), response.message());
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
     * Despite the name, this goes to an arbitrary url through AHApi.getApi. A relative url resolves
     * against the fixed host.
     */
    public void getVideoFromKaraokeBox(String url, Map<String, Object> args, final IApiCallBack<Youtube> callBack) {
        // The reply is parsed as Youtube, like search, but the request goes through the
        // caller-given url and map.
        Call<ResponseBody> call = ahApi.getApi(url, args);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                if (callBack == null) return;
                if (response.isSuccess()) {
                    try {
                        String data = response.body().string();
                        // The whole body is logged before parsing, including an empty one.
                        XLog.d("data: " + data);
                        // Gson returns null for an empty string, so this check sends an empty body
                        // to onFailed instead of a null Youtube to onSuccess. The code passed is
                        // the success code itself, such as 200.
                        if(data!=null&&data.length()>0) {
                            Youtube youtube = GsonHelper.getGsonSettingForYoutube().fromJson(data, Youtube.class);
                            callBack.onSuccess(youtube, response.message());
                        }else{
                            callBack.onFailed(response.code(), response.message());
                        }
                    } catch (IOException | JsonSyntaxException e) {
                        callBack.onFailed(response.code(), response.message());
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
}
