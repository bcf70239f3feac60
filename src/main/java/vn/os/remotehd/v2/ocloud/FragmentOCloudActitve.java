/*
 * Shows a form for name, phone and address, sends it to the box as an activation request through
 * SocketManager, and waits under a loading dialog for the reply. While resumed, the fragment is
 * the shared static SocketManager.onOCloudListener, so replies arrive through onActive, onLogin or
 * onAutoJoin; onStop clears that field. A code of 0 moves the host AdminControlActivity to the
 * info tab with the returned CloudUser, and other codes show the message as a toast.
 */
package vn.os.remotehd.v2.ocloud;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.CloudUser;
import vn.os.remotehd.v2.utils.ToastUtils;

public class FragmentOCloudActitve extends Fragment implements View.OnClickListener, SocketManager.OnOCloudListener {
    
    EditText edtName;
    EditText edtPhone;
    EditText edtAdress;
    ProgressDialogFullScreen dialogLoading;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout file's root view are not
        // applied.
        View v = inflater.inflate(R.layout.fragment_ocloud_active, null);
        findView(v);
        
        dialogLoading = new ProgressDialogFullScreen(getActivity());
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is a single static field, so whichever listening fragment resumed last
        // receives the replies.
        SocketManager.onOCloudListener = this;
    }

    @Override
    public void onStop() {
        // Set to null unconditionally, even if another fragment has registered in the meantime.
        SocketManager.onOCloudListener = null;
        super.onStop();
    }
    
    void findView(View v) {
        v.findViewById(R.id.btn_general_back).setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        v.findViewById(R.id.btn_ok).setOnClickListener(this);
        
        edtName = (EditText)v.findViewById(R.id.edt_name);
        edtPhone = (EditText)v.findViewById(R.id.edt_phone);
        edtAdress = (EditText)v.findViewById(R.id.edt_address);
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.btn_cancel:
            // instanceof is false for a null activity, so a click after the fragment is detached
            // does nothing.
            if (getActivity() instanceof AdminControlActivity) {
                ((AdminControlActivity) getActivity()).switchFragment("tab_ocloud_login", null);
            }
            break;
        case R.id.btn_general_back:
            if (getActivity() instanceof AdminControlActivity) {
                ((AdminControlActivity) getActivity()).switchFragment("tab_general", null);
            }
            break;
            
        case R.id.btn_ok:
            if (getActivity() instanceof AdminControlActivity) {
                String name = edtName.getText().toString();
                String phone = edtPhone.getText().toString();
                String address = edtAdress.getText().toString();
                
                // Fields go in the order name, address, phone, which differs from the form order.
                // For example, name An, phone 09 and address HN give ["An","HN","09"].
                String body = "[\"" + name + "\",\"" + address + "\",\"" + phone + "\"]";
                // 78: cloud account activation command
                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 78, body);
                // onActive, onLogin and onAutoJoin dismiss this dialog before acting on the reply.
                dialogLoading.show();
            }
            break;
        }
    }

    @Override
    public void onLogin(int code, String message, CloudUser cloudUser) {
        if (dialogLoading.isShowing()) dialogLoading.dismiss();
        
        if (getActivity() instanceof AdminControlActivity) {
            // 0 means success. The user goes into the bundle under the key "user", the same key
            // FragmentOCloudInfo reads from its arguments.
            if (code == 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", cloudUser);
                ((AdminControlActivity) getActivity()).switchFragment("tab_ocloud_info", bundle);
                
            } else {
                ToastUtils.showInUIThread(getActivity(), message);
            }
        }
    }

    /**
     * Does nothing, and the loading dialog is not dismissed on this reply.
     */
    @Override
    public void onLogout(int code, String message) {
    }

    @Override
    public void onActive(int code, String message, CloudUser cloudUser) {
        if (dialogLoading.isShowing()) dialogLoading.dismiss();
        
        if (getActivity() instanceof AdminControlActivity) {
            if (code == 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", cloudUser);
                ((AdminControlActivity) getActivity()).switchFragment("tab_ocloud_info", bundle);
                
            } else {
                ToastUtils.showInUIThread(getActivity(), message);
            }
        }
    }

    @Override
    public void onAutoJoin(int code, String message, CloudUser cloudUser) {
        // Unlike onActive, a nonzero code here only dismisses the dialog and shows no toast.
        if (dialogLoading.isShowing()) dialogLoading.dismiss();
        
        if (code == 0) {
            if (getActivity() instanceof AdminControlActivity) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", cloudUser);
                ((AdminControlActivity) getActivity()).switchFragment("tab_ocloud_info", bundle);
            }
        }
    }
}
