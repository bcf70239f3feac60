/*
 * Drives a non-cancelable dialog for the first data sync. createDialog builds the window and
 * registers this object as SyncDb's callback and as an EventBus subscriber; show then displays it.
 * The first OK press starts SyncDb.syncData and hides the button. SyncDb's callbacks then replace
 * a spinning icon and percentage text with a final message and turn the button into a close button
 * through isCancel. A disconnect event schedules a check 15 seconds later that can also move the
 * dialog into that closable state. The Context given to createDialog must be a MainActivity, since
 * every callback is posted through its runOnUiThread.
 */
package vn.os.remotehd.v2.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.event.DisconnectedBoxKaraEvent;
import vn.os.remotehd.v2.event.ReloadDataEvent;
import vn.os.remotehd.v2.manager.SyncDb;

public class DialogUpdateDataFirst implements View.OnClickListener, SyncDb.SyncDbCallBack {
    TextView txtTitle;
    TextView txtMessage;
    Button btnOK;
    ImageView imvUpdate;
    BaseDialog dialog;
    LinearLayout llBtnOk;
    RotateAnimation rotate;

    /**
     * False while OK means "start the sync". Every end state (success, error, low storage, no IP,
     * lost connection) sets it to true, so the next OK press dismisses instead.
     */
    boolean isCancel = false;
    Context mContext;

    private IDialogUpdateDataFirstListener iDialogUpdateDataFirstListener;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisconnectToKaraBox(DisconnectedBoxKaraEvent event) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (!Global.isConnectKaraBox) {
                    ((MainActivity) mContext).runOnUiThread(new TimerTask() {
                        @Override
                        public void run() {
                            isCancel = true;
                            llBtnOk.setVisibility(View.VISIBLE);
                            txtMessage.setText(mContext.getString(R.string.mess_cancel_update_data_first));
                            hideDownloadingDb();
                        }
                    });
                }
            }
        }, TimeUnit.SECONDS.toMillis(15));
    }

    public interface IDialogUpdateDataFirstListener {
        void onUpdateSuccess();
    }

    public void createDialog(Context context) {
        this.mContext = context;
        dialog = new BaseDialog(context, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key and outside touches cannot close it; only the OK button
        // in its closable state, or a caller invoking dismiss, closes it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_update_data_first);
        txtTitle = (TextView) dialog.findViewById(R.id.tv_alert_dialog_title);
        txtMessage = (TextView) dialog.findViewById(R.id.tv_update_data_first_content);
        imvUpdate = (ImageView) dialog.findViewById(R.id.imv_update_db);
        llBtnOk = (LinearLayout) dialog.findViewById(R.id.ll_btn_ok);

        btnOK = (Button) dialog.findViewById(R.id.btn_alert_dialog_ok);
        btnOK.setOnClickListener(this);
        // Registering here pairs with the unregister in dismiss, so createDialog must run exactly
        // once per instance before show and dismiss are used.
        SyncDb.getInstance().setSyncDbCallBack(this);
        EventBus.getDefault().register(this);
    }

    public void show() {
        if(dialog != null) {
            dialog.show();

        }

    }

    public void dismiss() {
        if (this.dialog != null) {
            // Unregisters before closing so later disconnect events no longer reach this
            // instance's views.
            EventBus.getDefault().unregister(this);
            dialog.dismiss();

        }

    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();

        }
        return false;

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_alert_dialog_ok) {
            if (isCancel) {
                dismiss();
            } else {
                // Starts the sync and hides OK so it cannot be pressed again until a SyncDb
                // callback shows it once more.
                SyncDb.getInstance().syncData();
                llBtnOk.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDownloading() {
    }

    @Override
    public void onDownloadedDb() {
        ((MainActivity) mContext).runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                hideDownloadingDb();
                txtMessage.setText(mContext.getString(R.string.sync_success));
                isCancel = true;
                llBtnOk.setVisibility(View.VISIBLE);

                // The success listener fires before ReloadDataEvent is posted, and only on this
                // path, not on the error paths.
                if(iDialogUpdateDataFirstListener != null) {
                    iDialogUpdateDataFirstListener.onUpdateSuccess();

                }
                EventBus.getDefault().post(new ReloadDataEvent());
            }
        });
    }

    @Override
    public void onDownloadDbError() {
        ((MainActivity) mContext).runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                hideDownloadingDb();
                txtMessage.setText(mContext.getString(R.string.sync_fail));
                isCancel = true;
                llBtnOk.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStorageNotEnough() {
        ((MainActivity) mContext).runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                hideDownloadingDb();
                txtMessage.setText(mContext.getString(R.string.sync_not_enough_memory));
                isCancel = true;
                llBtnOk.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onNoIpDb() {
        ((MainActivity) mContext).runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                hideDownloadingDb();
                txtMessage.setText(mContext.getString(R.string.sync_fail));
                isCancel = true;
                llBtnOk.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onUpdateProgressDb(final int percent) {
        ((MainActivity) mContext).runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                showDownloadingDb();
                updatePercentDownloadDb(percent);
            }
        });
    }

    private void showDownloadingDb() {
        // rotate doubles as an is-spinning flag: non-null means the animation is already running,
        // and hideDownloadingDb resets it to null so a later progress call starts a fresh spin.
        if (rotate == null) {
            // One full turn about the image centre (pivot at half width and half height) every
            // 1000 ms at constant speed, repeating without end.
            rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setInterpolator(new LinearInterpolator());

            rotate.setRepeatMode(Animation.INFINITE);
            rotate.setRepeatCount(Animation.INFINITE);
            imvUpdate.startAnimation(rotate);

        }
    }

    private void hideDownloadingDb() {
        imvUpdate.clearAnimation();
        rotate = null;
    }

    private void updatePercentDownloadDb(int percent) {
        txtMessage.setText(dialog.getContext().getString(R.string.downloading) + ": " + percent + "%");
    }

    public void setiDialogUpdateDataFirstListener(IDialogUpdateDataFirstListener iDialogUpdateDataFirstListener) {
        this.iDialogUpdateDataFirstListener = iDialogUpdateDataFirstListener;
    }

}
