/*
 * Follows the same request flow as ApiManager. Static get and post helpers feed one lazily built
 * instance, which merges params, moves GET params into the query string and queues the request on
 * the shared Volley queue. Replies here are kept as raw strings and wrapped in
 * KaraokeBoxApiResponse. These requests carry no apikey header, no host override and no custom
 * retry policy, so Volley's default timeout applies. Params for methods other than GET travel
 * through the nested StringParamsRequest's getParams, which Volley form-encodes into the body.
 */
package vn.os.remotehd.v2.api;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import vn.os.remotehd.v2.sm.libs.RequestManager;
import vn.os.remotehd.v2.sm.libs.XLog;

public class KaraokeBoxApiManager {
    public static final String TAG = KaraokeBoxApiManager.class.getSimpleName();
    public static final int METHOD_GET = 0x00;
    public static final int METHOD_POST = 0x01;
    public static final int METHOD_PUT = 0x02;
    public static final int METHOD_DELETE = 0x03;
    private static KaraokeBoxApiManager mInstance;
    /**
     * Copied into each request before the caller's params, so caller keys win on duplicates.
     */
    private HashMap<String, String> defaultParams = new HashMap<String, String>();

    private KaraokeBoxApiManager() {

    }

    /**
     * Creates the single instance on the first call; every static helper goes through it.
     */
    public static KaraokeBoxApiManager getInstance() {
        if (mInstance == null) {
            mInstance = new KaraokeBoxApiManager();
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
     * Queues one request and returns at once. The listener later gets either the reply text or a
     * mapped error, and gets nothing if it is null.
     */
    public void request(final int method, final String url, final HashMap<String, String> parmas, final CompleteListener completeListener,
                              final String tag) {
        // Works on a copy, so clearing it for GET leaves defaultParams and the caller's map
        // unchanged.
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

        final String requestUrl = tempUrl;

        // Prepare response listener
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                XLog.d(TAG, "RESULT: " + response);
                if (completeListener != null)
                    completeListener.onResponse(new KaraokeBoxApiResponse(response));
            }
        };

        // The error codes here are local: -1 by default, -2 for a timeout, or the HTTP status when
        // the server answered, in the last branch. Exact class checks send subclasses to the last
        // branch.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XLog.d(TAG, "volley error: " + error.getClass());
                if (completeListener != null) {
                    int errorCode = -1;
                    String errorMessage;
                    if (error.getClass() == TimeoutError.class) {
                        errorCode = -2;
                        errorMessage = "Lỗi kết nối";
                    } else if (error.getClass() == AuthFailureError.class) {
                        // An auth failure keeps code -1.
                        errorMessage = error.getMessage() != null ? error.getMessage() : "No internet permission ?";
                    } else if (error.getClass() == NoConnectionError.class) {
                        // No connection also keeps code -1, with a fixed message that differs from
                        // the timeout one only by its final period.
                        errorMessage = "Lỗi kết nối.";
                    } else {
                        errorMessage = error.getMessage();
                        if (errorMessage == null || errorMessage.length() == 0) {
                            errorMessage = error.toString();
                        }
                        if (error.networkResponse != null) {
                            errorCode = error.networkResponse.statusCode;
                        }
                    }

                    completeListener.onResponse(new KaraokeBoxApiResponse(errorCode, errorMessage));
                }
            }
        };

        XLog.d(TAG, "starting request url:" + requestUrl);

        // Resolves to the nested StringParamsRequest below, which shadows the top-level class of
        // the same name in this package.
        StringParamsRequest request = new StringParamsRequest(method, requestUrl, requestParams, responseListener, errorListener);
        if (tag != null)
            request.setTag(tag);

        RequestManager.getRequestQueue().add(request);
    }

    public static interface CompleteListener {
        void onResponse(KaraokeBoxApiResponse response);
    }

    /**
     * An inner, non-static class, so each instance holds a reference to the enclosing manager; its
     * members repeat the top-level StringParamsRequest.
     */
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

        public StringParamsRequest(int method, String url, Map<String, String> mParams, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = mParams;
            this.url = url;
        }

        /**
         * Volley form-encodes this map into the body for methods that carry one. A cleared GET map
         * is empty, so no body is sent. Constructors without params fall back to Volley's default.
         */
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            if (params != null)
                return params;
            return super.getParams();
        }

        /**
         * Calls super first, so the listener runs before the params and the reply are logged.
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

}
