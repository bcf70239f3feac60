/*
 * Callbacks for when a box connection is made or lost.
 */
package vn.os.remotehd.v2.listener;

public interface IOnWifiBoxStatusListener {

    void onDisconnect();

    void onConnectToBox();
}
