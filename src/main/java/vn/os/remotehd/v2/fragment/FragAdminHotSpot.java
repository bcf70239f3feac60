/*
 * Shows and edits the box's hotspot settings: network name, an eight-digit password, an optional
 * three-digit remote code and a building-mode toggle. On creation it installs a static
 * SocketManager hotspot listener and sends command 86 with no payload to read the current values;
 * onGet writes them into the views on the UI thread. Save checks the fields and sends command 86
 * again with a JSON array, and onSet reports the result as a toast. The spinner shown before the
 * read is dismissed by whichever callback runs first, and the listener is cleared in onDestroy.
 */
package vn.os.remotehd.v2.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import org.json.JSONArray;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.DialogFragmentAlert;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.utils.SharedPreferencesUtils;
import vn.os.remotehd.v2.utils.ToastUtils;

public class FragAdminHotSpot extends Fragment implements View.OnClickListener {
    protected static final String TAG = FragAdminHotSpot.class.getSimpleName();

    private String password;

    private ImageButton btnHotspotMode;
    private ImageButton btnBuildingMode;
    private EditText edtWifiName;
    private EditText edtPassword;
    private EditText edtFixCode;

    private ProgressDialogFullScreen dialogLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_admin_hot_spot, null);
        dialogLoading = new ProgressDialogFullScreen(getActivity());
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(true);
        findView(v);

        // With no stored password the activity is asked to finish and no read is sent; otherwise
        // the spinner shows and the read starts at once.
        password = SharedPreferencesUtils.getSetting(getActivity(), "password", null);
        if (password == null) {
            getActivity().finish();
        } else {
            dialogLoading.show();
            getHotspot();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only Save and the building-mode button get click listeners; the hotspot-mode button is set
     * only from the box's reply and is never sent back.
     */
    private void findView(View v) {
        //find view save
        ((Button) v.findViewById(R.id.btn_save)).setOnClickListener(this);
        //find edt wifi name
        edtWifiName = (EditText) v.findViewById(R.id.edt_wifi_name);
        //find edt password
        edtPassword = (EditText) v.findViewById(R.id.edt_password);
        //find edt fix code
        edtFixCode = (EditText) v.findViewById(R.id.edt_fix_code);
        //find button hot spot mode
        btnHotspotMode = (ImageButton) v.findViewById(R.id.btn_hotspot_mode);
        //find button building mode
        btnBuildingMode = (ImageButton) v.findViewById(R.id.btn_building_mode);
        //set on click listener
        btnBuildingMode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Checks run in order, and the first one that fails shows its alert: trimmed
                // password exactly 8 characters, then digits only, then remote code either empty
                // or exactly 3 digits. For example "1234567" fails the length check, "abcdefgh"
                // fails the digits check, and "12345678" with code "12" fails the code check.
                if (getActivity() instanceof AdminControlActivity) {
                    String pass = edtPassword.getText().toString().trim();
                    String message;
                    if (pass != null && pass.length() == 8) {//okie
                        String fixCode = edtFixCode.getText().toString().trim();
                        if (pass.matches("\\d+")) {// just number
                            if (fixCode == null || fixCode.equals("")) {
                                // Five-slot payload: number -1, building flag 1 or 0, network
                                // name, password text as typed (not trimmed), and the string "-1"
                                // when no remote code was given, e.g.
                                // [-1,1,"Net","12345678","-1"].
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(-1);
                                jsonArray.put(btnBuildingMode.isSelected() ? 1 : 0);
                                jsonArray.put(edtWifiName.getText().toString());
                                jsonArray.put(edtPassword.getText().toString());
                                jsonArray.put("-1");
                                // No spinner is shown for a save; the outcome arrives only through
                                // onSet.
                                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 86,
                                        jsonArray.toString());
                            }
                            else if (fixCode.length() == 3 && fixCode.matches("\\d+")) {//okie
                                // Same layout as the empty-code case, with the three-digit code in
                                // the last slot, e.g. [-1,0,"Net","12345678","042"].
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(-1);
                                jsonArray.put(btnBuildingMode.isSelected() ? 1 : 0);
                                jsonArray.put(edtWifiName.getText().toString());
                                jsonArray.put(edtPassword.getText().toString());
                                jsonArray.put(fixCode);
                                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 86,
                                        jsonArray.toString());
                            } else {//wrong
                                message = getString(R.string.require_remote_code);
                                DialogFragmentAlert.newInstance(message).show(getChildFragmentManager(),
                                        "frag_dialog_admin_wifi_validate");
                            }
                        } else {
                            //wrong
                            message = getString(R.string.require_password_number_only);
                            DialogFragmentAlert.newInstance(message).show(getChildFragmentManager(),
                                    "frag_dialog_admin_wifi_validate");
                        }
                    } else {// Wrong
                        message = getString(R.string.require_password_8_character);
                        DialogFragmentAlert.newInstance(message).show(getChildFragmentManager(),
                                "frag_dialog_admin_wifi_validate");
                    }
                }
                break;
            case R.id.btn_building_mode:
                // Only flips the local state; the box learns it on the next Save.
                btnBuildingMode.setSelected(!btnBuildingMode.isSelected());
                break;

            default:
                break;
        }
    }

    private void getHotspot() {
        // Replaces any listener already in the static field; each callback switches to the UI
        // thread before it touches any view.
        SocketManager.onHotspotListener = new SocketManager.OnHotspotListener() {
            @Override
            public void onSet(final boolean isSuccess) {
                // Skips the reply when the fragment is no longer attached to an activity.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                        if (isSuccess) {
                            ToastUtils.show(getActivity(), getString(R.string.save_success));
                        } else {
                            ToastUtils.show(getActivity(), getString(R.string.error_mess));
                        }
                    }
                });
            }

            @Override
            public void onGet(final int isHotspotEnabled, final int isBuildingEnabled, final String networkName,
                    final String networkPassword, final String remoteCode) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                        // Only the value 1 selects a button; any other value deselects it.
                        btnHotspotMode.setSelected(isHotspotEnabled == 1);
                        btnBuildingMode.setSelected(isBuildingEnabled == 1);
                        edtWifiName.setText(networkName);
                        edtPassword.setText(networkPassword);
                        edtFixCode.setText(remoteCode);
                    }
                });
            }
        };
        // Sent after the listener is installed, so the reply has somewhere to go.
        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 86);
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static listener stops later replies from reaching this destroyed fragment's
        // views.
        SocketManager.onHotspotListener = null;
    }
}
