/*
 * Sends asynchronous HTTP requests through a lazily built Retrofit client and turns each JSON
 * reply into a list of MixCloudSong for an IApiCallBack. getInstance creates the singleton, the
 * Retrofit instance and the Api proxy together, and api is assigned only there, so calls rely on
 * it having run first. Both request methods read the raw body as a string, parse it into MixCloud
 * with the Gson from GsonHelper, and send its data list to onSuccess. HTTP errors, read or parse
 * errors and transport failures go to onFailed.
 */
package vn.os.remotehd.v2.mixcloud;

import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import vn.os.remotehd.v2.model.MixCloud;
import vn.os.remotehd.v2.model.MixCloudSong;
import vn.os.remotehd.v2.sm.libs.GsonHelper;
import vn.os.remotehd.v2.sm.libs.XLog;
import vn.os.remotehd.v2.youtube.IApiCallBack;

public class ApiManager {
    static Api api;
    static ApiManager apiManager;
    static Retrofit retrofit;

    public static ApiManager getInstance() {
        if (apiManager == null) {
            apiManager = new ApiManager();
            // No converter is registered, so every call returns a raw ResponseBody and the parsing
            // is done by hand below.
            retrofit = new Retrofit.Builder().baseUrl(Constant.ROOT).build();
            api = retrofit.create(Api.class);
        }
        return apiManager;
    }

    public void searchSongs(String keysearch, int limit, int offset, final IApiCallBack<ArrayList<MixCloudSong>> callBack) {
        // The type query value is fixed to cloudcast; only the keyword and paging values come from
        // the caller.
        api.searchSongs(limit, offset, keysearch, "cloudcast").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                // With no callback the response is dropped without reading the body.
                if (callBack == null)
                    return;
                if (response.isSuccess()) {
                    ResponseBody body = response.body();
                    try {
                        // string() reads the whole body into memory and may throw IOException,
                        // which the catch below handles.
                        String data = body.string();
                        MixCloud cloud = GsonHelper.getGsonSettingForYoutube().fromJson(data, MixCloud.class);
                        // Missing data is reported as success with an empty list rather than as a
                        // failure.
                        if (cloud != null && cloud.getData() != null) {
                            callBack.onSuccess(cloud.getData(), response.message());
                        } else {
                            callBack.onSuccess(new ArrayList<MixCloudSong>(), response.message());
                        }

                    } catch (IOException | JsonSyntaxException e) {
                        // Reading or parsing the body failed, so the HTTP code, which was a
                        // success code, is passed to onFailed.
                        callBack.onFailed(response.code(), response.message());
                        e.printStackTrace();
                    }

                } else {
                    callBack.onFailed(response.code(), response.message());

                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callBack != null)
                    callBack.onFailed(-1, t.getMessage());
            }
        });
    }

    public void getSongFromKaraokeBox(String api_name, Map<String,Object> options, final IApiCallBack<ArrayList<MixCloudSong>> callBack) {
        // Retrofit resolves api_name against Constant.ROOT when it is relative and uses it as is
        // when it is an absolute URL; options become query parameters.
        api.getApi(api_name, options).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                if (callBack == null)
                    return;
                if (response.isSuccess()) {
                    ResponseBody body = response.body();
                    try {
                        String data = body.string();
                        XLog.d("TAG","data "+data);
                        // An empty body is reported as a failure with the success code, whereas
                        // searchSongs has no such check.
                        if(data == null || data.length()<=0){
                            callBack.onFailed(response.code(), response.message());
                            return;
                        }
                        MixCloud cloud = GsonHelper.getGsonSettingForYoutube().fromJson(data, MixCloud.class);
                        if (cloud != null && cloud.getData() != null) {
                            callBack.onSuccess(cloud.getData(), response.message());
                        } else {
                            callBack.onSuccess(new ArrayList<MixCloudSong>(), response.message());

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
                if (callBack != null)
                    callBack.onFailed(-1, t.getMessage());
            }
        });
    }
}
