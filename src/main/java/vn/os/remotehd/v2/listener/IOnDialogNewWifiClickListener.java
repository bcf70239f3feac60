/*
 * Receives a dialog's outcome: OK with the entered password, or cancel.
 */
package vn.os.remotehd.v2.listener;

public interface IOnDialogNewWifiClickListener {

    void onClickOk(String password);

    void onClickCancel();
}
