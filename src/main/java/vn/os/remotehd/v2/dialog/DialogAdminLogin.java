/*
 * A login or code prompt built on BaseDialog. The constructor inflates the layout and wires both
 * buttons. The setters shape the field: title, length cap, masked or plain text, and preset text.
 * onClick either dismisses the dialog or hands the typed text to the registered listener.
 */
package vn.os.remotehd.v2.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import vn.os.remotehd.v2.R;

/**
 * Asks for a password or a code. OK hands the text to the listener and leaves the dialog open:
 * the caller dismisses it once the text is accepted.
 */
public class DialogAdminLogin extends BaseDialog implements View.OnClickListener {
    private TextView tvTitle;
    private EditText edtPassword;
    private OnDialogAdminLoginListener onDialogAdminLoginListener;

    public DialogAdminLogin(Context context, int themeResId) {
        super(context, themeResId);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initDialog();
        setContentView(R.layout.dialog_admin_login);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        // OK and close share one handler, and onClick tells them apart by view id.
        findViewById(R.id.btn_alert_dialog_ok).setOnClickListener(this);
        findViewById(R.id.btn_popup_close).setOnClickListener(this);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Replaces any filters on the field with a single length cap, so text longer than the cap is
     * cut, whether typed or set.
     */
    public void setMaxPasswordLength(int length) {
        edtPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setIsPassword(boolean isPassword) {
        edtPassword.setInputType(isPassword
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
    }

    public void setText(String text) {
        edtPassword.setText(text);
    }

    public void setOnDialogAdminLoginListener(OnDialogAdminLoginListener listener) {
        this.onDialogAdminLoginListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_popup_close) {
            dismiss();
        } else if (onDialogAdminLoginListener != null) {
            // Any click other than close lands here. With no listener set, the click does nothing
            // and the dialog stays open.
            onDialogAdminLoginListener.onLoginAdmin(edtPassword.getText().toString());
        }
    }

    public interface OnDialogAdminLoginListener {
        void onLoginAdmin(String password);
    }
}
