/*
 * Asks the user for a code in a title-less dialog and passes a non-empty entry to the
 * OnDialogVerifyCodeListener through onSendCode before closing. An empty entry shows a toast and
 * keeps the dialog open. Leaving without a code, through cancel or the back key, is reported
 * through onDismissDialog instead. All of this is wired in init, which every constructor runs.
 */
package vn.os.remotehd.v2.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import vn.os.remotehd.v2.R;

public class DialogVerifyCode extends BaseDialog implements View.OnClickListener {
    private EditText edtVerifyCode;
    private String code;
    private OnDialogVerifyCodeListener mOnDialogVerifyCodeListener;

    public DialogVerifyCode(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();

    }

    public DialogVerifyCode(Context context, int themeResId) {
        super(context, themeResId);
        init();

    }

    public DialogVerifyCode(Context context) {
        super(context);
        init();

    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initDialog();
        setContentView(R.layout.dialog_verify_code);
        findViewById(R.id.btn_alert_dialog_ok).setOnClickListener(this);
        edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);


        // Covers cancellation by the framework, such as an outside touch or back on a cancelable
        // dialog, so the listener hears about that exit too.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnDialogVerifyCodeListener != null) {
                    mOnDialogVerifyCodeListener.onDismissDialog();
                }
            }
        });

        // The back key notifies the listener and dismisses directly, then returns false so the key
        // event is not consumed and default handling still runs.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mOnDialogVerifyCodeListener != null) {
                        mOnDialogVerifyCodeListener.onDismissDialog();
                    }
                    dismiss();
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_alert_dialog_ok) {
            // Read at click time, so text from setText and text typed by the user are treated
            // alike.
            code = edtVerifyCode.getText().toString();
            if(verify(code)) {
                sendCode(code);
                dismiss();
            }
        }
    }

    private void sendCode(String code) {
        if(mOnDialogVerifyCodeListener != null) {
            mOnDialogVerifyCodeListener.onSendCode(code);

        }
    }

    private boolean verify(String code) {
        // Only emptiness is rejected: "" fails with a toast, while " " (length 1) passes and is
        // sent unchanged.
        if (code == null || code.length() <= 0) {
            Toast.makeText(getContext(), getContext().getString(R.string.code_must_not_be_empty), Toast.LENGTH_SHORT).show();
            return false;

        }
        return true;
    }

    public void setOnDialogVefiryCodeListener(OnDialogVerifyCodeListener listener) {
        this.mOnDialogVerifyCodeListener = listener;
    }

    /**
     * Prefills the code field; the user can still edit it before pressing OK.
     */
    public void setText(String text) {
        if(edtVerifyCode != null) edtVerifyCode.setText(text);

    }

    public interface OnDialogVerifyCodeListener {
        void onSendCode(String code);

        void onDismissDialog();
    }
}
