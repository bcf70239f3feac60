/*
 * Callback pair reporting whether a signal sent to the box succeeded or failed.
 */
package vn.os.remotehd.v2.boxcontrol;

public interface IOnSendSignalToBox {
	public void onSuccess();
	public void onError();
}
