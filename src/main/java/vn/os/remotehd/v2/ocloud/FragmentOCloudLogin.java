/*
 * Implements the cloud-account login screen. OK packs the account and password into a JSON array,
 * sends it to the box through SocketManager with the short code 77, and shows a spinner. The reply
 * arrives through the OnOCloudListener callbacks. Each reply dismisses the spinner, then either
 * opens the "tab_ocloud_info" tab of the hosting AdminControlActivity with the CloudUser in a
 * bundle, or toasts the error description. The fragment registers itself as the static listener in
 * onResume and clears it in onStop, so replies that come while it is stopped do not reach it.
 * Cancel and the general back button both return to "tab_general".
 */
package vn.os.remotehd.v2.ocloud;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONArray;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.CloudUser;
import vn.os.remotehd.v2.utils.ToastUtils;

public class FragmentOCloudLogin extends Fragment implements View.OnClickListener, SocketManager.OnOCloudListener {
    /**
     * Read only when OK is pressed. Both fields are sent as typed, including when they are empty.
     */
    EditText                 edtAcc, edtPass;
    /**
     * Created in onCreateView and shown after each send. Every reply callback except onLogout
     * dismisses it.
     */
    ProgressDialogFullScreen dialogLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params on the root of the XML are not applied.
        View view = inflater.inflate(R.layout.fragment_ocloud_login, null);
        findView(view);
        dialogLoading = new ProgressDialogFullScreen(getActivity());
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER); // nói dạng hình xoay
        // Back cannot cancel the spinner, but a touch outside still dismisses it, so
        // the user can leave the wait without any reply arriving.
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(true); // cho phép ấn ra ngoài
        return view;
    }

    /**
     * Cancel and the general back button share the same click branch.
     */
    void findView(View v) {
        v.findViewById(R.id.btn_general_back).setOnClickListener(this);
        v.findViewById(R.id.btn_ok).setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        edtAcc = (EditText) v.findViewById(R.id.edt_account);
        edtPass = (EditText) v.findViewById(R.id.edt_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // ok button
            case R.id.btn_ok:
                // JSON array [account, password], properly escaped
                String rawExtraData = new JSONArray()
                        .put(edtAcc.getText().toString())
                        .put(edtPass.getText().toString())
                        .toString();
                // The request goes out before the spinner is shown. The reply is asynchronous and
                // is handled by the callbacks below.
                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 77, rawExtraData);
                dialogLoading.show();
                break;

            // general back
            case R.id.btn_cancel:
            // Deliberate fall-through: btn_cancel runs the same code as btn_general_back.
            case R.id.btn_general_back:
                // If the fragment is detached (getActivity() returns null) or hosted by another
                // activity, the check fails and the click does nothing.
                if (getActivity() instanceof AdminControlActivity) {
                    ((AdminControlActivity) getActivity()).switchFragment("tab_general", null);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A single static slot holds the listener, so the fragment resumed most recently receives
        // the replies.
        SocketManager.onOCloudListener = this;
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop so that no callback touches this fragment once it is no
        // longer visible.
        SocketManager.onOCloudListener = null;
        super.onStop();
    }

    @Override
    public void onAutoJoin(int errorCode, String description, CloudUser cloudUser) {
        // On a nonzero errorCode the spinner is dismissed and nothing else happens: no toast and
        // no navigation.
        if (dialogLoading.isShowing()) dialogLoading.dismiss();
        if (errorCode == 0) {
            if (getActivity() instanceof AdminControlActivity) // info
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", cloudUser);
                ((AdminControlActivity) getActivity()).switchFragment("tab_ocloud_info", bundle);
            }
        }
    }

    @Override
    public void onLogin(int errorCode, String description, CloudUser cloudUser) {
        // Same flow as onActive. Success opens the info tab with the user, and failure toasts the
        // description from the box.
        if (dialogLoading.isShowing()) dialogLoading.dismiss();
        if (getActivity() instanceof AdminControlActivity) {
            if (errorCode == 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", cloudUser);
                ((AdminControlActivity) getActivity()).switchFragment("tab_ocloud_info", bundle);
            } else {
                // show error msg
                ToastUtils.showInUIThread(getActivity(), description);
            }
        }
    }

    @Override
    public void onActive(int errorCode, String description, CloudUser cloudUser) {
        if (dialogLoading.isShowing()) dialogLoading.dismiss();
        if (getActivity() instanceof AdminControlActivity) {
            if (errorCode == 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", cloudUser);
                ((AdminControlActivity) getActivity()).switchFragment("tab_ocloud_info", bundle);
            } else {
                // show error msg
                ToastUtils.showInUIThread(getActivity(), description);
            }
        }
    }

    /**
     * Logout replies are ignored on this screen.
     */
    @Override
    public void onLogout(int errorCode, String description) {

    }
}
