/*
 * Displays the cloud account fields of a CloudUser and offers logout. The user comes from the
 * "user" argument when the view is created, unless resetArgument set one earlier, and fillData
 * then copies it into the text views. Logout sends a bare command and shows a loading dialog until
 * onLogout arrives through SocketManager.onOCloudListener, which this fragment holds while
 * resumed. Success returns the host to the login tab; failure shows the message as a toast.
 */
package vn.os.remotehd.v2.ocloud;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.CloudUser;
import vn.os.remotehd.v2.utils.ToastUtils;

public class FragmentOCloudInfo extends Fragment implements View.OnClickListener, SocketManager.OnOCloudListener {
    TextView tvBalance;
    TextView tvExpiredDateUnit;
    TextView tvMemberCount;
    TextView tvDownloadedCount;
    TextView tvMasterName;
    TextView tvName;
    /**
     * Set either by resetArgument or from the arguments in onViewCreated. fillData needs it to be
     * non-null.
     */
    CloudUser cloudUser;
    
    ProgressDialogFullScreen dialogLoading;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ocloud_info, null);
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
        SocketManager.onOCloudListener = this;
    }

    @Override
    public void onStop() {
        SocketManager.onOCloudListener = null;
        super.onStop();
    }
    
    /**
     * Besides looking up the views, sets each title label to its string resource followed by ": ".
     */
    void findView(View v) {
        tvBalance = (TextView)v.findViewById(R.id.tv_balance);
        tvExpiredDateUnit = (TextView)v.findViewById(R.id.tv_expired_date_unit);
        tvMemberCount = (TextView)v.findViewById(R.id.tv_member_count);
        tvDownloadedCount = (TextView)v.findViewById(R.id.tv_downloaded_count);
        tvMasterName = (TextView)v.findViewById(R.id.tv_master_name);
        tvName = (TextView)v.findViewById(R.id.tv_name);

        v.findViewById(R.id.btn_general_back).setOnClickListener(this);
        v.findViewById(R.id.btn_logout_cloud).setOnClickListener(this);

        ((TextView)v.findViewById(R.id.tv_title_master_acc)).setText(getString(R.string.master_acc) + ": ");
        ((TextView)v.findViewById(R.id.tv_title_connected)).setText(getString(R.string.connected) + ": ");
        ((TextView)v.findViewById(R.id.tv_title_month_update)).setText(getString(R.string.month_update) + ": ");
        ((TextView)v.findViewById(R.id.tv_acc)).setText(getString(R.string.acc) + ": ");
        ((TextView)v.findViewById(R.id.tv_master)).setText(getString(R.string.master) + ": ");
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read only when no user is held yet, so a user stored by resetArgument
        // takes precedence. With neither, the arguments must hold a "user" entry.
        if (cloudUser == null) {
            cloudUser = (CloudUser) getArguments().getSerializable("user");
            fillData();
        } else {
            fillData();
        }
        
    }
    
    /**
     * Only stores the user. The text views change the next time onViewCreated runs fillData.
     */
    public void resetArgument(Bundle bundle) {
        cloudUser = (CloudUser) bundle.getSerializable("user");
    }
    
    /**
     * Appending "" turns each count into text, because a bare int passed to setText would be taken
     * as a string resource id.
     */
    private void fillData() {
        tvBalance.setText(cloudUser.getBalance() + "");
        tvExpiredDateUnit.setText(cloudUser.getExpiredDateUnit());
        tvMemberCount.setText(cloudUser.getMemberCount() + "");
        tvDownloadedCount.setText(cloudUser.getDownloadedCount() + "");
        tvMasterName.setText(cloudUser.getMasterName());
        tvName.setText(cloudUser.getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_general_back:
            // Only null is checked before the cast, so this expects AdminControlActivity as its
            // host.
            if (getActivity() != null) {
                ((AdminControlActivity) getActivity()).switchFragment("tab_general", null);
            }
            break;
            
        case R.id.btn_logout_cloud:
            // 79: cloud logout command
            SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 79);
            // The dialog stays up until onLogout dismisses it.
            dialogLoading.show();
            break;
        }
    }

    /**
     * Login, activation and auto-join replies are ignored while this screen is resumed.
     */
    @Override
    public void onLogin(int code, String message, CloudUser user) {
    }

    @Override
    public void onLogout(int code, String message) {
        if (dialogLoading.isShowing()) dialogLoading.dismiss();
        
        if (getActivity() != null) {
            if (code == 0) {
                ((AdminControlActivity) getActivity()).switchFragment("tab_ocloud_login", null);
            } else {
                ToastUtils.showInUIThread(getActivity(), message);
            }
        }
    }

    @Override
    public void onActive(int code, String message, CloudUser cloudUser) {
    }

    @Override
    public void onAutoJoin(int code, String message, CloudUser cloudUser) {
    }
}
