/*
 * Callbacks for the OK and Cancel buttons of AlertDialogUtils.showInfoDialog.
 */
package vn.os.remotehd.v2.utils;

public interface IOnDialogClickListener {
    void onClickOk();

    void onClickCancel();
}
