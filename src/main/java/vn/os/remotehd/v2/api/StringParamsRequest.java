/*
 * A StringRequest that carries a caller-supplied param map for Volley to form-encode as the body,
 * and logs the params and reply after each delivery.
 */
package vn.os.remotehd.v2.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import vn.os.remotehd.v2.sm.libs.XLog;

public class StringParamsRequest extends StringRequest {
    private String url;
    private Map<String, String> params;

    public StringParamsRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.url = url;
    }

    public StringParamsRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.url = url;
    }

    /**
     * Only this constructor sets params; the other two leave it null, so getParams falls back to
     * Volley's default.
     */
    public StringParamsRequest(int method, String url, Map<String, String> mParams, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = mParams;
        this.url = url;
    }

    /**
     * Volley encodes a non-empty map returned here as the request body; an empty map sends no
     * body.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (params != null)
            return params;
        return super.getParams();
    }

    /**
     * super.deliverResponse runs the listener first, so the params and raw reply are logged only
     * after the callback has run.
     */
    @Override
    protected void deliverResponse(String response) {
        super.deliverResponse(response);
        if (params != null) {
            for (String key : params.keySet()) {
                XLog.d("Vollay params", "------> key = " + key + " : " + params.get(key));
            }
        }
        XLog.d("Volley Request", response);
    }
}
