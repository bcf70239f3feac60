/*
 * Shows a title-less message box with only an OK button, reusing the fragment_dialog_alert layout;
 * every constructor runs init, and OK simply dismisses.
 */
package vn.os.remotehd.v2.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import vn.os.remotehd.v2.R;

public class DialogUpdateDataInfo extends BaseDialog implements View.OnClickListener {
    private TextView tvMessage;

    public DialogUpdateDataInfo(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();

    }

    public DialogUpdateDataInfo(Context context, int themeResId) {
        super(context, themeResId);
        init();

    }

    public DialogUpdateDataInfo(Context context) {
        super(context);
        init();

    }

    private void init() {
        // Must come before setContentView, as window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initDialog();
        setContentView(R.layout.fragment_dialog_alert);
        findViewById(R.id.btn_alert_dialog_ok).setOnClickListener(this);
        // Stored so setMessage can fill the text after construction; init runs in every
        // constructor, so the field is set before setMessage can be called.
        tvMessage = (TextView) findViewById(R.id.lbl_alert_dialog_text);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_alert_dialog_ok) {
            dismiss();

        }
    }

    public void setMessage(String message) {
        tvMessage.setText(message);

    }

}
