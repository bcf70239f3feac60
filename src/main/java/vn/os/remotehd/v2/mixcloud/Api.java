/*
 * Retrofit interface for the HTTP calls: a fixed search path with limit, offset, q and type query
 * parameters, and a generic GET whose URL and query map both come from the caller.
 */
package vn.os.remotehd.v2.mixcloud;

import com.squareup.okhttp.ResponseBody;

import java.util.Map;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.http.Url;

public interface Api {
   @GET(Constant.SEARCH)
   Call<ResponseBody> searchSongs(@Query("limit") int limit,
                                  @Query("offset") int offset,
                                  @Query("q") String keySearch, @Query("type") String type);

   @GET
   Call<ResponseBody> getApi(@Url String endPoint,@QueryMap Map<String, Object> options);
}
