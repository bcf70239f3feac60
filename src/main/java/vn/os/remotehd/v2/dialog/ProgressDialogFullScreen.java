package vn.os.remotehd.v2.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

/**
 * A ProgressDialog that keeps the app's full-screen look while it is shown.
 */
public class ProgressDialogFullScreen extends ProgressDialog {

    public ProgressDialogFullScreen(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show() so the flags land on the dialog's shown window and the bars
        // it would bring back stay hidden.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
