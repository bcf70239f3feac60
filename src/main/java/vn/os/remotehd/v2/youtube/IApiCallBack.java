/*
 * Receives each ApiManager reply as a parsed result or an error code.
 */
package vn.os.remotehd.v2.youtube;

public interface IApiCallBack<T> {

    public void onSuccess(T t, String msg);

    public void onFailed(int errCode, String msg);

}
