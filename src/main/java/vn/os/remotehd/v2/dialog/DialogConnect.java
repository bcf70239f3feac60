/*
 * Builds a title-less connection dialog that offers two ways to connect, Wi-Fi or QR-code scan,
 * plus a close button, all wired to this class's onClick in init, which every constructor runs.
 * The two connect buttons only forward to the registered DialogConnectListener and leave the
 * dialog open, so closing after a choice is left to the listener's owner. Only the close button
 * dismisses here.
 */
package vn.os.remotehd.v2.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import vn.os.remotehd.v2.R;

public class DialogConnect extends BaseDialog implements View.OnClickListener {
    private DialogConnectListener dialogConnectListener;

    public DialogConnect(Context context) {
        super(context);
        init();

    }

    public DialogConnect(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public DialogConnect(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        // Requested before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initDialog();

        setContentView(R.layout.dialog_connect);

        findViewById(R.id.btn_connect_to_wifi).setOnClickListener(this);
        findViewById(R.id.btn_scan_qrcode).setOnClickListener(this);
        findViewById(R.id.btn_popup_close).setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_connect_to_wifi) {
            // With no listener set, the Wi-Fi and QR buttons do nothing at all.
            if (dialogConnectListener != null) {
                dialogConnectListener.onClickConnectWifi();

            }

        } else if (id == R.id.btn_popup_close) {
            this.dismiss();

        } else if (id == R.id.btn_scan_qrcode) {
            if (dialogConnectListener != null) {
                dialogConnectListener.onClickScanQrCode();
            }

        }
    }
    public void setDialogConnectListener(DialogConnectListener dialogConnectListener) {
        this.dialogConnectListener = dialogConnectListener;

    }

    /**
     * Callbacks for the two connect choices; this class does not dismiss after either one.
     */
    public interface DialogConnectListener {
        void onClickConnectWifi();

        void onClickScanQrCode();

    }
}
