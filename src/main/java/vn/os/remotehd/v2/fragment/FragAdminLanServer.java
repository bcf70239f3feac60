/*
 * Lets an admin view and edit the box's LAN server settings: an enable toggle, a port, four
 * address fields and a backup address. onCreate builds the loading dialog, and onCreateView shows
 * it and calls getLanServerSetting. That method installs a listener in SocketManager's static
 * onReceiveLanServerSetting field, then sends command 41 to ask for the current values. Replies
 * come back through the listener, which closes the dialog and either fills the fields or shows a
 * toast with the save result. onClick switches admin tabs, sends a scan command, flips the toggle,
 * or sends the edited values back with the same command 41.
 */
package vn.os.remotehd.v2.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.utils.ToastUtils;

public class FragAdminLanServer extends Fragment implements View.OnClickListener {
    /**
     * Created in onCreate and shown in onCreateView, so it relies on the fragment lifecycle
     * running onCreate first; both listener callbacks dismiss it if it is still showing.
     */
    private ProgressDialogFullScreen dialogLoading;
    private EditText edtPort;
    private EditText edtIp1;
    private EditText edtIp2;
    private EditText edtIp3;
    private EditText edtIp4;
    private EditText edtIpBackup;
    /**
     * Its selected state is the enable flag: set from the server reply, flipped on tap and read
     * when saving.
     */
    private ImageButton btnEnableLanServer;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogLoading = new ProgressDialogFullScreen(getActivity());
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_admin_lan_server, container, false);
        findView(view);
        // Shown before the request goes out, so it stays up until a reply reaches
        // onReceiveLanServerInfo.
        dialogLoading.show();
        getLanServerSetting();

        return view;
    }

    private void findView(View view) {
        ((Button)view.findViewById(R.id.btn_save)).setOnClickListener(this);
        view.findViewById(R.id.btn_scan).setOnClickListener(this);
        view.findViewById(R.id.btn_setup).setOnClickListener(this);
        view.findViewById(R.id.btn_general_back).setOnClickListener(this);
        btnEnableLanServer = ((ImageButton)view.findViewById(R.id.btn_enable_lan_server));
        btnEnableLanServer.setOnClickListener(this);
        edtPort = ((EditText)view.findViewById(R.id.edt_port));
        edtIp1 = ((EditText)view.findViewById(R.id.edt_ip1));
        edtIp2 = ((EditText)view.findViewById(R.id.edt_ip2));
        edtIp3 = ((EditText)view.findViewById(R.id.edt_ip3));
        edtIp4 = ((EditText)view.findViewById(R.id.edt_ip4));
        edtIpBackup = ((EditText)view.findViewById(R.id.edt_ip_backup));
    }

    /**
     * The listener is assigned before the request is sent, so a fast reply still finds it; because
     * the field is static, each new view replaces any listener set by an earlier one.
     */
    private void getLanServerSetting() {
        SocketManager.onReceiveLanServerSetting = new SocketManager.OnReceiveLanServerSetting() {
            @Override public void onReceiveLanServerInfo(final boolean isEnable, final String port, final String ip1,
                                                         final String ip2, final String ip3, final String ip4, final String ipBackup) {
                // A reply that arrives after the fragment has lost its activity is dropped, since
                // there is no activity to run the update on.
                if(getActivity() == null)return;
                // The fields are written inside runOnUiThread, so the update runs on the UI thread
                // whatever thread delivered the reply.
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if(dialogLoading.isShowing())dialogLoading.dismiss();
                        btnEnableLanServer.setSelected(isEnable);
                        edtPort.setText(port);
                        edtIp1.setText(ip1);
                        edtIp2.setText(ip2);
                        edtIp3.setText(ip3);
                        edtIp4.setText(ip4);
                        edtIpBackup.setText(ipBackup);
                    }
                });

            }

            // Handles the reply to a save; no dialog is opened on save, so the isShowing check
            // only matters if the initial loading dialog is still up.
            @Override public void onSetLanServerSetting(final boolean isSuccess) {
                if(getActivity() == null)return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if(dialogLoading.isShowing())dialogLoading.dismiss();
                        if(isSuccess){
                            ToastUtils.show(getActivity(), getString(R.string.save_success));
                        }else{
                            ToastUtils.show(getActivity(), getString(R.string.error_mess));
                        }
                    }
                });
            }
        };
        // Command 41 with arguments 1 and "1" requests the stored settings; the save in onClick
        // uses the same command with a data string instead.
        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 41, 1, "1");
    }

    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_general_back:
                if(getActivity() instanceof  AdminControlActivity){
                    ((AdminControlActivity) getActivity()).switchFragment("tab_general", null);
                }
                break;
            case R.id.btn_setup:
                if(getActivity() instanceof  AdminControlActivity){
                    ((AdminControlActivity) getActivity()).switchFragment("tab_setup_bar_name", null);
                }
                break;
            case R.id.btn_scan:
                // Sends command 34 with no payload; no dialog is shown for it.
                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 34);
                break;
            case R.id.btn_enable_lan_server:
                // Only the local toggle changes here; the new value reaches the box only when Save
                // is pressed.
                btnEnableLanServer.setSelected(!btnEnableLanServer.isSelected());
                break;
            case R.id.btn_save:
                if(getActivity() == null)return;
                if(getActivity() instanceof  AdminControlActivity){
                    // Builds one comma-joined string: "2," then "1" if the toggle is selected or
                    // "0" if not, then the port, the four address fields and the backup address,
                    // in that order. With the toggle on, port text P and fields a, b, c, d, e, it
                    // becomes "2,1,P,a,b,c,d,e". An empty field leaves an empty slot between two
                    // commas.
                    String data = (btnEnableLanServer.isSelected()) ? "2,1" : "2,0";
                    data = data + "," + edtPort.getText();
                    data = data + "," + edtIp1.getText();
                    data = data + "," + edtIp2.getText();
                    data = data + "," + edtIp3.getText();
                    data = data + "," + edtIp4.getText();
                    data = data + "," + edtIpBackup.getText();
                    // The result comes back through onSetLanServerSetting, which shows a success
                    // or error toast.
                    SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 41, data);
                }
                break;
        }
    }
}
