/*
 * Wraps one server reply, or a locally built error, as a code, a message, an error flag and the
 * raw JSON. The JSON constructor treats any reply with an "error" key as a failure and reads the
 * code, message and update_link from that object. Any other reply counts as success with code 0.
 * Getters then pull object lists and the total count out of the stored JSON.
 */
package vn.os.remotehd.v2.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    public static final String KEY_NAME_CODE = "code";
    public static final String KEY_NAME_MESSAGE = "message";
    public static final String KEY_NAME_ERROR = "error";
    public static final String KEY_NAME_DATA = "data";
    public static final String KEY_NAME_UPDATELINK = "update_link";
    public static final String KEY_NAME_TOTAL = "total";

    public static final int ERROR_CODE_NOERROR = 0x00;
    public static final int ERROR_CODE_JSON_ERROR = -9001;              // json error
    public static final int ERROR_CODE_INVALID_RESPONSE_FORMAT = -9002;
    public static final int ERROR_CODE_REQUEST_TIMEOUT = -9003;         // Request timeour
    public static final int ERROR_CODE_UNKOWN = -9000;                  // Unkown
    private int code;
    private String message;
    private JSONObject data;
    private boolean isError;
    private String updateLink;

    /**
     * A null reply becomes an error with ERROR_CODE_JSON_ERROR. Missing fields in an error object
     * fall back to ERROR_CODE_JSON_ERROR, "Json error" and an empty update link. If the error
     * value is not a JSON object, only isError is set.
     */
    public ApiResponse(JSONObject responseObject) {
        if (responseObject == null) {
            isError = true;
            message = "Empty json";
            code = ERROR_CODE_JSON_ERROR;
        } else {
            if (responseObject.has(KEY_NAME_ERROR)) {
                isError = true;
                try {
                    JSONObject errorObj = responseObject.getJSONObject(KEY_NAME_ERROR);
                    code = errorObj.optInt(KEY_NAME_CODE, ERROR_CODE_JSON_ERROR);
                    message = errorObj.optString(KEY_NAME_MESSAGE, "Json error");
                    updateLink = errorObj.optString(KEY_NAME_UPDATELINK, "");
                    // Keeps the whole reply, not just the error object, so the list getters still
                    // work on error replies.
                    data = responseObject;
                } catch (JSONException e) {
                }
            } else {
                // On success the code stays 0, and the message stays null unless the reply has a
                // message key.
                if (responseObject.has(KEY_NAME_MESSAGE)) {
                    this.message = responseObject.optString(KEY_NAME_MESSAGE, "");
                }
                data = responseObject;
            }
        }
    }

    /**
     * Chi dung tra ve code va messag loi dong goi vao trong doi tuong nay de tra ve
     *
     * @param code
     * @param message
     */
    public ApiResponse(int code, String message) {
        // isError is derived from the code given here, and a later setCode does not change it. For
        // example, (404, null) gives code 404, message "" and isError true.
        setCode(code);
        this.message = (message == null) ? "" : message;
        isError = (code != ERROR_CODE_NOERROR);
    }

    /**
     * Collects the objects in the reply's "data" array and skips entries that are not objects, so
     * {"data":[{..},5,{..}]} gives two. With no stored data or no such array, the result is an
     * empty list, never null.
     */
    public List<JSONObject> getResponseObjects() {
        List<JSONObject> responseObjectList = new ArrayList<JSONObject>();

        JSONArray array = data != null ? data.optJSONArray(KEY_NAME_DATA) : null;
        if (array != null) {
            for (int idx = 0; idx < array.length(); idx++) {
                JSONObject object = array.optJSONObject(idx);
                if (object != null) {
                    responseObjectList.add(object);
                }
            }
        }
        return responseObjectList;
    }

    /**
     * Same as getResponseObjects() but reads the array under any given key.
     */
    public List<JSONObject> getResponseObjects(String name) {
        List<JSONObject> responseObjectList = new ArrayList<JSONObject>();

        JSONArray array = data != null ? data.optJSONArray(name) : null;
        if (array != null) {
            for (int idx = 0; idx < array.length(); idx++) {
                JSONObject object = array.optJSONObject(idx);
                if (object != null) {
                    responseObjectList.add(object);
                }
            }
        }
        return responseObjectList;
    }

    /**
     * Returns the reply's total field, or 0 when no data is stored, the field is absent or it is
     * not a number.
     */
    public int getResponseTotalObject() {
        return data != null ? data.optInt(KEY_NAME_TOTAL, 0) : 0;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isError() {
        return isError;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getUpdateLink() {
        return updateLink;
    }

    public void setUpdateLink(String updateLink) {
        this.updateLink = updateLink;
    }

}
