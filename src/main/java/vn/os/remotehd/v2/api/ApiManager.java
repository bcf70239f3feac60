/*
 * Sends form-style HTTP requests through a shared Volley queue and hands each result back to the
 * caller as an ApiResponse, whether it succeeded or failed. The static get and post helpers all
 * funnel into request on one lazily created instance. That method merges the params and puts them
 * in the query string for GET or in the body for POST. It can also swap the URL's host for the
 * static host field, then queues an ApiHelperJsonObjectRequest. That inner request adds an apikey
 * header and form-encodes the body, and two Volley listeners turn the JSON reply or a VolleyError
 * into an ApiResponse for the caller's CompleteListener.
 */
package vn.os.remotehd.v2.api;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.sm.libs.RequestManager;
import vn.os.remotehd.v2.sm.libs.XLog;

public class ApiManager {
    public static final String TAG = ApiManager.class.getSimpleName();
    /**
     * These values match Volley's Request.Method codes for GET, POST, PUT and DELETE, so request
     * passes them straight through to the Volley request.
     */
    public static final int METHOD_GET = 0x00;
    public static final int METHOD_POST = 0x01;
    public static final int METHOD_PUT = 0x02;
    public static final int METHOD_DELETE = 0x03;
    private static ApiManager mInstance;
    /**
     * Where requests go in place of the host their URL names, as "host[:port]"; null, the
     * default, sends each to its own host. Tests point it at a stand-in on this machine.
     */
    public static String host;
    /**
     * Copied into every request before the caller's params, so a caller key with the same name
     * replaces a default one.
     */
    private HashMap<String, String> defaultParams = new HashMap<String, String>();

    private ApiManager() {

    }

    /**
     * Creates the single instance on the first call; every static get and post helper goes through
     * it.
     */
    public static ApiManager getInstance() {
        if (mInstance == null) {
            mInstance = new ApiManager();
        }
        return mInstance;
    }

    public static void get(String url, CompleteListener completeListener) {
        get(url, null, completeListener, null);
    }

    public static void get(String url, HashMap<String, String> parmas, CompleteListener completeListener) {
        get(url, parmas, completeListener, null);
    }

    public static void get(String url, HashMap<String, String> parmas, CompleteListener completeListener, String tag) {
        getInstance().request(METHOD_GET, url, parmas, completeListener, tag);
    }

    /**
     * Calls request directly, with the same result as post(url, null, listener, null).
     */
    public static void post(String url, CompleteListener completeListener) {
        getInstance().request(METHOD_POST, url, null, completeListener, null);
    }

    public static void post(String url, HashMap<String, String> parmas, CompleteListener completeListener) {
        post(url, parmas, completeListener, null);
    }

    public static void post(String url, HashMap<String, String> parmas, CompleteListener completeListener, String tag) {
        getInstance().request(METHOD_POST, url, parmas, completeListener, tag);
    }

    /**
     * Builds and queues one request, then returns at once. The listener is called later by Volley
     * with either the parsed JSON or a mapped error. If the listener is null, results are only
     * logged.
     */
    public void request(final int method, final String url, final HashMap<String, String> parmas, final CompleteListener completeListener,
                              final String tag) {
        // Works on a copy, so the clear below changes neither defaultParams nor the caller's map.
        final HashMap<String, String> requestParams = new HashMap<>();
        requestParams.putAll(defaultParams);
        if (parmas != null) {
            requestParams.putAll(parmas);
        }

        XLog.d(TAG, "request url: " + url + " params: " + requestParams.toString());

        String tempUrl = url;
        if (method == METHOD_GET) {

            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> item : requestParams.entrySet()) {
                builder.appendQueryParameter(item.getKey(), item.getValue());
            }
            tempUrl = builder.toString();
            requestParams.clear();
        }

        if (host != null) {
            tempUrl = Uri.parse(tempUrl).buildUpon().encodedAuthority(host).build().toString();
        }
        final String requestUrl = tempUrl;

        // Prepare response listener
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                XLog.d(TAG, "RESULT: " + response);
                if (completeListener != null)
                    completeListener.onResponse(new ApiResponse(response));
            }
        };

        // Maps a VolleyError to an ApiResponse code and message. Classes are compared exactly, so
        // any subclass of TimeoutError or AuthFailureError falls through to the last branch.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XLog.d(TAG, "volley error: " + error.getClass());
                if (completeListener != null) {
                    int errorCode = ApiResponse.ERROR_CODE_UNKOWN;
                    String errorMessage;
                    if (error.getClass() == TimeoutError.class) {
                        errorCode = ApiResponse.ERROR_CODE_REQUEST_TIMEOUT;
                        errorMessage = "Request timeout";
                    } else if (error.getClass() == AuthFailureError.class) {
                        // An auth failure keeps ERROR_CODE_UNKOWN as its code; only the message is
                        // set.
                        errorMessage = error.getMessage() != null ? error.getMessage() : "No internet permission ?";
                    } else {
                        errorMessage = error.getMessage();
                        if (errorMessage == null || errorMessage.length() == 0) {
                            errorMessage = error.toString();
                        }
                        // When the server did answer, its HTTP status (e.g. 404) becomes the code;
                        // otherwise the code stays ERROR_CODE_UNKOWN.
                        if (error.networkResponse != null) {
                            errorCode = error.networkResponse.statusCode;
                        }
                    }

                    completeListener.onResponse(new ApiResponse(errorCode, errorMessage));
                }
            }
        };

        XLog.d(TAG, "starting request url:" + requestUrl);

        ApiHelperJsonObjectRequest request = new ApiHelperJsonObjectRequest(method, requestUrl, requestParams, responseListener, errorListener);
        // Sets a 10 s initial timeout with Volley's default retry count and backoff multiplier;
        // once retries run out, a timeout reaches the error listener as a TimeoutError.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With a tag set, callers can cancel pending requests by that tag through the shared
        // queue.
        if (tag != null)
            request.setTag(tag);

        RequestManager.getRequestQueue().add(request);
    }

    public static interface CompleteListener {
        void onResponse(ApiResponse response);
    }

    /**
     * A JsonObjectRequest that still parses the reply as JSON but sends form-encoded params in
     * place of a JSON body. It passes a null JSON body to super, and getBody supplies the real
     * one.
     */
    private class ApiHelperJsonObjectRequest extends JsonObjectRequest {
        Map<String, String> mParams;

        public ApiHelperJsonObjectRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener) {
            super(method, url, null, listener, errorListener);
            mParams = params;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> header = new HashMap<String, String>();
            // Volley's headers are copied in first, so apikey overwrites any header of the same
            // name.
            header.putAll(super.getHeaders());
            header.put("apikey", Constant.API_KEY);
            XLog.d(TAG, "header params:" + header.keySet().toString());
            return header;
        }

        @Override
        public String getBodyContentType() {
            return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
        }

        /**
         * Only a POST with at least one param has a body. GET params were already moved into the
         * URL, and any other method, or an empty map, sends null.
         */
        @Override
        public byte[] getBody() {
            if (getMethod() == METHOD_POST) {
                if (mParams != null && mParams.size() > 0) {
                    return encodeParameters(mParams, getParamsEncoding());
                }
            }
            return null;
        }

        /**
         * Joins the pairs as key=value& and leaves a trailing &, so {a="x y"} gives "a=x+y&".
         * URLEncoder turns spaces into +, unlike the %20 in query strings. The checked exception
         * is rethrown unchecked because getBody cannot throw it.
         */
        private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
                }
                return encodedParams.toString().getBytes(paramsEncoding);
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
            }
        }
    }

}
