/*
 * Retrofit request for the video-info page under Constant.ROOT_YTB, keyed by video_id; ApiManager
 * parses its reply.
 */
package vn.os.remotehd.v2.youtube;

import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface VideoInfoApi {

    @GET(Constant.GET_VIDEO_INFO)
    Call<ResponseBody> getVideoInfo(@Query("video_id") String videoId);

}
