/*
 * Admin screen that changes the box's admin password: it checks the two typed entries locally and,
 * if they pass, sends the password to the karaoke box through SocketManager. The reply arrives on
 * the static SocketManager.onReceiveSetAdminPassword callback, which onCreateView installs and
 * onDestroy clears, so only the latest created instance receives it. onResume closes the whole
 * activity when no password is stored in settings, and onPause hides the keyboard.
 */
package vn.os.remotehd.v2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.DialogFragmentAlert;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.utils.SharedPreferencesUtils;
import vn.os.remotehd.v2.utils.ToastUtils;

/**
 * Man hinh setup mat khau
 */
public class FragAdminPassword extends Fragment implements View.OnClickListener {

    private EditText edtPassword;
    private EditText edtRetypePassword;
    /**
     * Read in onResume only to check that a password is stored; onClick works on a local variable
     * of the same name.
     */
    private String password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_admin_password, null);
        findView(view);
        SocketManager.onReceiveSetAdminPassword = new SocketManager.OnReceiveSetAdminPassword() {
            @Override
            public void onSetAdminPassword(String msg) {
                // The reply can come after the screen is hidden or detached, and getString needs
                // an attached fragment.
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                // A null reply or "0" counts as failure; any other text is success.
                if (msg == null || msg.equals("0")) {
                    ToastUtils.showInUIThread(getActivity(), getString(R.string.set_admin_password_fail));
                } else {
                    ToastUtils.showInUIThread(getActivity(), getString(R.string.set_admin_password_success));
                }
            }
        };
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a password removed while the screen was in the background
        // also closes it.
        password = SharedPreferencesUtils.getSetting(getActivity(), "password", null);
        if (password == null) {
            // chua co mat khau da luu nen thoat luon
            getActivity().finish();
        }
    }

    private void findView(View view) {
        Button btnSave = (Button) view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        edtPassword = (EditText) view.findViewById(R.id.edt_password);
        edtRetypePassword = (EditText) view.findViewById(R.id.edt_retype_password);
        view.findViewById(R.id.btn_general_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_general_back:
                if (getActivity() instanceof AdminControlActivity) {
                    ((AdminControlActivity) getActivity()).switchFragment("tab_general", null);
                }
                break;
            case R.id.btn_save:
                String password = edtPassword.getText().toString().trim();
                String retypePassword = edtRetypePassword.getText().toString().trim();
                String msg;
                // Checks run in order and the first failure wins: mismatch, then length, then
                // digits. Example: "12a4" typed twice passes the length check and fails on digits;
                // "12345" fails on length.
                if (!password.equals(retypePassword)) {
                    msg = getString(R.string.retype_password_incorrect);
                } else {
                    if (password.length() != 4) {
                        msg = getString(R.string.require_password_exact_4_digit);
                    } else if (!password.matches("\\d+")) {
                        msg = getString(R.string.require_password_number_only);
                    } else {
                        // Valid input is sent, and this break skips the alert dialog below; the
                        // result is shown later by the socket callback.
                        setPasswrod(password);
                        break;
                    }
                }
                DialogFragmentAlert.newInstance(msg)
                        .show(getChildFragmentManager(), "frag_dialog_admin_password_validate");
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // edtPassword is null if the view was never created, and then there is no keyboard to
        // hide.
        if (edtPassword != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0); //hide keyboard
        }
    }

    private void setPasswrod(String pass) {
        // Command 21 with flag 0 carries the four-digit password as its data.
        SocketManager.getInstance().sendRequestControlBox(getActivity(),
                (short) 21, /*command*/
                0, /*flag*/
                pass/*data*/);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared callback stops replies from reaching this destroyed fragment.
        SocketManager.onReceiveSetAdminPassword = null;
    }

}
