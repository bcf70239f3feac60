/*
 * Shows an admin menu whose buttons open system settings, a store search, the app listing, the
 * update screen, or the admin control screen after a password check. The password check goes to
 * the box through the shared SocketManager. loginAdminControl shows a blocking spinner, installs a
 * reply callback on SocketManager, draws a fresh request id, sends the password and arms a
 * ten-second timeout. Both the callback and the timeout compare against the requestId field, so
 * only the most recent login attempt can open the admin screen or report a failure.
 */
package vn.os.remotehd.v2.dieukhien;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.DialogAdminLogin;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.manager.RequestIdManager;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.sm.libs.XLog;
import vn.os.remotehd.v2.utils.SharedPreferencesUtils;
import vn.os.remotehd.v2.utils.ToastUtils;

public class SystemAdminActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SystemAdminActivity.class.getName();

    View rootView;
    private DialogAdminLogin dialogLogin;
    /**
     * Spinner shown for the length of a login attempt; it is built non-cancelable, so only the
     * reply callback or the timeout closes it.
     */
    public ProgressDialogFullScreen dialogConnecting;
    /**
     * Id of the login request now awaited; replies carrying any other id are dropped, and the
     * timeout sets it to -1 so a late reply no longer matches.
     */
    public int requestId;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ly_system_admin);
        findView();

        dialogConnecting = new ProgressDialogFullScreen(this);
        dialogConnecting.setTitle(getString(R.string.dialog_connecting_title));
        dialogConnecting.setMessage(getString(R.string.dialog_connecting_text));
        dialogConnecting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogConnecting.setCancelable(false);
        dialogConnecting.setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the status and navigation bars each time the screen comes to the foreground;
        // sticky immersive mode lets a swipe show them briefly.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void findView() {
        rootView = findViewById(R.id.rootView);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.ll_system).setOnClickListener(this);
        findViewById(R.id.ll_play_store).setOnClickListener(this);
        findViewById(R.id.ll_app_listing).setOnClickListener(this);
        findViewById(R.id.ll_setting_okara).setOnClickListener(this);
        findViewById(R.id.ll_update_app).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        XLog.d(TAG, "onClick " + v.getId());
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_system:
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
            case R.id.ll_play_store:
                try {
                    // If no installed app handles the market scheme, startActivity throws and a
                    // short toast is shown instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Singbox")));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(SystemAdminActivity.this, "play store not found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_app_listing:
                startActivity(new Intent(this, AppListingActivity.class));
                break;
            case R.id.ll_setting_okara:
                SocketManager socketManager = SocketManager.getInstance();
                // The password check travels over the socket, so the login dialog opens only while
                // SocketManager reports a connection; otherwise a toast asks the user to connect.
                if (socketManager.isConnected())
                    showDialogLogin();
                else
                    Toast.makeText(SystemAdminActivity.this, getString(R.string.need_connect_karaoke_box), Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_update_app:
                Intent intent = new Intent(this, UpdateSoftwareActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void showDialogLogin() {
        // A new dialog is built on every tap; the field keeps only the latest, which the success
        // path dismisses.
        dialogLogin = new DialogAdminLogin(this, android.R.style.Theme_Dialog);
        dialogLogin.setOnDialogAdminLoginListener(new DialogAdminLogin.OnDialogAdminLoginListener() {
            @Override
            public void onLoginAdmin(String pass) {
                loginAdminControl(pass);
            }
        });
        dialogLogin.show();

    }

    /**
     * Đăng nhập vào trang quản trị Karaoke Box
     */
    protected void loginAdminControl(final String pass) {
        dialogConnecting.show();
        // The listener is a static field on SocketManager, so each attempt replaces the one set by
        // an earlier attempt.
        SocketManager.onReceiveCheckAdminPassword = new SocketManager.OnReceiveCheckAdminPassword() {
            @Override
            public void onCheckAdminPassword(int responseId, String result) {
                //Ignore Callback if responseid != requestid
                if (responseId != requestId) {
                    // A reply for an older or timed-out request only closes the spinner; it never
                    // opens the admin screen.
                    if (dialogConnecting != null && dialogConnecting.isShowing())
                        dialogConnecting.dismiss();
                    return;
                }

                // Only the exact string "1" counts as success; any other value, an empty string
                // included, is handled as a wrong password.
                if (result.equals("1")) {
                    // On success command 25 is sent, the password is stored under "password" in
                    // preferences, both dialogs close and AdminControlActivity opens.
                    SocketManager.getInstance().sendRequestControlBox(
                            SystemAdminActivity.this, (short) 25);
                    SharedPreferencesUtils.saveSetting(SystemAdminActivity.this, "password", pass);
                    if (dialogLogin != null && dialogLogin.isShowing())
                        dialogLogin.dismiss();
                    if (dialogConnecting != null && dialogConnecting.isShowing())
                        dialogConnecting.dismiss();

                    Intent i = new Intent(SystemAdminActivity.this, AdminControlActivity.class);
                    startActivity(i);
                } else {
                    dialogConnecting.dismiss();

                    // The toast is posted through runOnUiThread so it runs on the main thread
                    // whichever thread delivers the reply.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SystemAdminActivity.this,
                                    getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };

        // Send admin password check request
        requestId = RequestIdManager.getInstance().getNewRequestId();
        // Captured copy lets the timeout tell whether a newer attempt has replaced requestId since
        // this request was sent.
        final int loginRequestId = requestId;
        SocketManager.getInstance().sendRequestControlBox(this, (short) 20, requestId, pass);

        // Ten seconds later, if the activity is live, this attempt is still current and the
        // spinner is still up, so no matching reply arrived, the attempt fails: a toast shows,
        // requestId becomes -1 and the spinner closes. After a successful reply the spinner is
        // already gone, so nothing happens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLive && requestId == loginRequestId) {
                    if (dialogConnecting != null && dialogConnecting.isShowing()) {
                        ToastUtils.show(SystemAdminActivity.this, getString(R.string.login_error));
                        requestId = -1;
                        dialogConnecting.dismiss();
                    }
                }
            }
        }, TimeUnit.SECONDS.toMillis(10));
    }
}
