/*
 * Retrofit interface for SoundCloud that returns raw bodies for the caller to parse. The two track
 * methods add limit, offset and q to a path that already carries a query string.
 */
package vn.os.remotehd.v2.soundcloud;

import com.squareup.okhttp.ResponseBody;

import java.util.Map;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.http.Url;

public interface Api {

    @GET(Constant.TRACKS)
    Call<ResponseBody> loadSongs(@Query("limit") int limit,
                                 @Query("offset") int offset);

    @GET
    Call<ResponseBody> getApi(@Url String url, @QueryMap Map<String, Object> params);

    @GET(Constant.TRACKS)
    Call<ResponseBody> searchSongs(@Query("limit") int limit,
                                   @Query("offset") int offset,
                                   @Query("q") String query);
}
