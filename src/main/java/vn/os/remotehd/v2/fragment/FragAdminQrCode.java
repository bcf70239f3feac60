/*
 * Admin screen for showing a QR code on the TV: two toggle image buttons (show the QR code, show
 * the WiFi password) and a display time field. On view creation it installs the static
 * SocketManager.onReceiveQrCode callback, shows a non-cancelable loading dialog and sends command
 * 75 with data "1" to read the current settings; onGet fills the controls and closes the dialog.
 * Save sends command 75 again with the toggles and the time, and onSet reports the result with a
 * toast. Both callbacks pass their work to runOnUiThread before touching any view.
 */
package vn.os.remotehd.v2.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.TimerTask;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.utils.ToastUtils;

public class FragAdminQrCode extends Fragment implements View.OnClickListener {

    /**
     * The selected state of each button is the on/off value that onGet sets and save sends.
     */
    ImageButton imbShowQr;
    ImageButton imbShowWifiPassword;
    EditText edtTimeShow;

    /**
     * Dismissed in onGet once the settings arrive.
     */
    private ProgressDialogFullScreen dialogLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_admin_qr_code, null);
        findView(view);
        // Must exist before getQrInfo runs, because getQrInfo shows it.
        dialogLoading = new ProgressDialogFullScreen(getActivity());
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(true);
        // Called from onCreateView, so the settings are requested again each time the view is
        // recreated.
        getQrInfo();
        return view;
    }

    private void findView(View view) {
        view.findViewById(R.id.btn_general_back).setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        imbShowQr = (ImageButton) view.findViewById(R.id.imb_show_qr_code_on_tv);
        imbShowWifiPassword = (ImageButton) view.findViewById(R.id.imb_show_wifi_password);
        imbShowQr.setOnClickListener(this);
        imbShowWifiPassword.setOnClickListener(this);
        edtTimeShow = (EditText) view.findViewById(R.id.edt_time_show);
        // With a null transformation the typed time shows as plain text instead of masked
        // characters.
        edtTimeShow.setTransformationMethod(null); //bo pass word
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_general_back:
                if (getActivity() instanceof AdminControlActivity) {
                    //dong ban phim neu co
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden through the focused view's window token; with nothing
                    // focused there is nothing to hide.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);//hide keyboard
                    }
                    ((AdminControlActivity) getActivity()).switchFragment("tab_general", null);
                }
                break;
            case R.id.imb_show_qr_code_on_tv:
                switchSelectImageButton(imbShowQr);
                break;
            case R.id.imb_show_wifi_password:
                switchSelectImageButton(imbShowWifiPassword);
                break;

            case R.id.btn_save:
                //dong ban phim neu co
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);//hide keyboard
                }
                save();
                break;
        }
    }

    /**
     * Hàm lưu cấu hình
     */
    void save() {
        // Builds "2," then one flag per toggle, then the raw time text. Example: QR shown,
        // password hidden, time "15" gives "2,1,0,15"; an empty time field gives "2,1,0,".
        String command = "";
        String data = "";
        command += "2,";
        if (imbShowQr.isSelected()) data += "1,";
        else data += "0,";

        if (imbShowWifiPassword.isSelected()) data += "1,";
        else data += "0,";
        data += edtTimeShow.getText().toString();

        // This overload takes no flag argument, unlike the password and bar name requests.
        SocketManager.getInstance().sendRequestControlBox(
                getActivity(),
                (short) 75, //command
                command + data
        );
    }

    /**
     * Ham dao trang thai checkbox image button
     *
     * @param view nut can dao trang thai
     */
    private void switchSelectImageButton(ImageButton view) {
        if (view.isSelected()) {
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }
    }

    /**
     * Hàm gửi lệnh đến karaoke để lấy thông tin
     */
    void getQrInfo() {
        // Installed before the request below is sent, so the reply finds a receiver.
        SocketManager.onReceiveQrCode = new SocketManager.OnReceiveQrCode() {
            @Override
            public void onSet(final int type, int isOK, int pass, int time) {
                // The reply may arrive after the fragment has left its activity; returning avoids
                // calling runOnUiThread on null.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        //2: save success, 3: save fail
                        if (type == 2) {
                            ToastUtils.show(getActivity(), getString(R.string.change_success));
                        }
                        if (type == 3) {
                            ToastUtils.show(getActivity(), getString(R.string.change_fail));
                        }
                    }
                });

            }

            @Override
            public void onGet(final int state, final int show_pass, final int display_time) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        // A later reply finds the dialog already closed, so the check limits
                        // dismiss to a showing dialog.
                        if (dialogLoading.isShowing())
                            dialogLoading.dismiss();
                        // Only 1 means on; 0 or any other value clears the toggle, and show_pass
                        // follows the same rule.
                        if (state == 1) {
                            imbShowQr.setSelected(true);
                        } else {
                            imbShowQr.setSelected(false);
                        }

                        if (show_pass == 1) {
                            imbShowWifiPassword.setSelected(true);
                        } else {
                            imbShowWifiPassword.setSelected(false);
                        }

                        // Concatenating with "" turns the number into text, for example 30 becomes
                        // "30".
                        edtTimeShow.setText("" + display_time);
                    }
                });

            }
        };
        //đang get thông tin nên hiện dialog
        dialogLoading.show();
        //gửi lệnh get thông tin show qr
        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 75, "1");
    }
}
