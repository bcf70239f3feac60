/*
 * Retrofit description of the search service on the fixed host that ApiManager builds. Two forms
 * of the same GET send device fields and a query, one adding a next_url value. A catch-all GET
 * takes its whole url and query map from the caller.
 */
package vn.os.remotehd.v2.youtube;

import com.squareup.okhttp.ResponseBody;

import java.util.Map;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.http.Url;

public interface AHApi {

    @GET("/yt/search")
    Call<ResponseBody> getVideo(@Query("ua") String ua,
                                @Query("mac") String mac,
                                @Query("dn") String dn,
                                @Query("os") String os,
                                @Query("vn") String vn,
                                @Query("vc") String vc,
                                @Query("ip") String ip,
                                @Query("q") String query);

    /**
     * Same path as the first getVideo, with next_url sent as an extra parameter; ApiManager's
     * nine-argument getAHVideo calls this one.
     */
    @GET("/yt/search")
    Call<ResponseBody> getVideo(@Query("ua") String ua,
                                @Query("mac") String mac,
                                @Query("dn") String dn,
                                @Query("os") String os,
                                @Query("vn") String vn,
                                @Query("vc") String vc,
                                @Query("ip") String ip,
                                @Query("next_url") String next,
                                @Query("q") String query);

    @GET
    Call<ResponseBody> getApi(@Url String url, @QueryMap Map<String, Object> parameter);
}
