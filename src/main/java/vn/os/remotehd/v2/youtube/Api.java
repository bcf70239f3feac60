/*
 * Retrofit search request against Constant.ROOT; every query parameter comes from the caller's
 * map.
 */
package vn.os.remotehd.v2.youtube;

import com.squareup.okhttp.ResponseBody;

import java.util.Map;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface Api {

    @GET(Constant.SEARCH)
    Call<ResponseBody> search(@QueryMap Map<String, Object> args);



}
