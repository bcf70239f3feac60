/*
 * Shows a title-less, transparent-backed confirmation dialog for dropping the current connection.
 * The box IP is read from App when the dialog is built, and the router IP is supplied afterwards
 * through setRouterIp. Each constructor runs init, which builds the whole view, so the view
 * lookups are valid as soon as the object exists. A caller registers a
 * DialogConfirmDisconnectListener to learn when the user confirms.
 */
package vn.os.remotehd.v2.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dieukhien.App;

public class DialogConfirmDisconnect extends BaseDialog implements View.OnClickListener {
    private DialogConfirmDisconnectListener listener;
    TextView tvIpRouter;

    public DialogConfirmDisconnect(@NonNull Context context) {
        super(context);
        init();
    }

    public DialogConfirmDisconnect(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public DialogConfirmDisconnect(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        // The no-title feature has to be requested before setContentView below, because Android
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        initDialog();
        
        setContentView(R.layout.dialog_confirm_disconnect);
        ((TextView)findViewById(R.id.tv_ip_box)).setText(App.getInstance().getIp());
        // Kept as a field so setRouterIp can fill it later, whereas the box IP above is written
        // once here and not updated again.
        tvIpRouter = (TextView) findViewById(R.id.tv_ip_router);
        findViewById(R.id.btn_disconnect).setOnClickListener(this);
        findViewById(R.id.btn_popup_close).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Confirming notifies the listener, if one is set, before dismissing; the close button
        // only dismisses and sends no callback.
        if (id == R.id.btn_disconnect) {
            if (listener != null) listener.onClickDisconnect();
            dismiss();

        }
        else if (id == R.id.btn_popup_close) {
            dismiss();
        }
    }

    public void setRouterIp(String ip){
        tvIpRouter.setText(ip);
    }

    public void setDialogConnectListener(DialogConfirmDisconnectListener listener){
        this.listener = listener;
    }

    public interface DialogConfirmDisconnectListener{
        void onClickDisconnect();
    }
}
