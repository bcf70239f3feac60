/*
 * Finds karaoke boxes on the local network and connects the remote to the one the user picks.
 * Discoverer replies are merged into listWifis on the UI thread, one row per IP, and the box whose
 * MAC matches the last saved one goes first; a 5-second check shows a timeout message if nothing
 * answered. Tapping a row stores its IP and MAC in App and reopens the SocketManager socket while
 * a connecting dialog waits up to 10 seconds. The ConnectedBoxKaraEvent handler then either
 * finishes (tablet on the hotspot) or asks for the room code, and the code result events either
 * save it and close or dismiss the wait dialog.
 */
package vn.os.remotehd.v2.dieukhien;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.adapter.ScanWifiAdapter;
import vn.os.remotehd.v2.dialog.DialogAdminLogin;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.event.CheckCodeTrueEvent;
import vn.os.remotehd.v2.event.CheckCodeWrongEvent;
import vn.os.remotehd.v2.event.ConnectedBoxKaraEvent;
import vn.os.remotehd.v2.event.DisconnectedBoxKaraEvent;
import vn.os.remotehd.v2.manager.Discoverer;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.ScanWifiObject;
import vn.os.remotehd.v2.model.SocketCommand;
import vn.os.remotehd.v2.sm.libs.XLog;
import vn.os.remotehd.v2.utils.IpUtils;

public class ScanKaraokeBoxWifiActivity extends BaseActivity implements ScanWifiAdapter.onClickWifiItem {

    private static final String TAG = ScanKaraokeBoxWifiActivity.class.getSimpleName();
    private ListView listView;
    /**
     * Rows of discovered boxes shared with wifiAdapter; changed only inside runOnUiThread, so the
     * adapter and the timeout check read it on the same thread.
     */
    private List<ScanWifiObject> listWifis = new ArrayList<>();
    private ScanWifiAdapter wifiAdapter;
    /**
     * Runs the login-room timeout; onConnectWifi clears it so a pending timeout from an earlier
     * attempt is dropped.
     */
    private Handler mHandler;
    private Handler handlerTimeOut;
    /**
     * Runs the connecting-socket timeout; the connected event clears it so its failure toast does
     * not fire after success.
     */
    private Handler handlerConnectFail;

    private LinearLayout llScanning;
    private TextView tvScanTimeout;
    private TextView tvWifiName;

    private View rootView;
    protected DialogAdminLogin dialogVerifyCode;
    private ProgressDialogFullScreen dialogLoginRoom;
    private ProgressDialogFullScreen dialogConnectingSocket;
    private ScanWifiObject selectedScanWifiObject;
    /**
     * Code typed by the user, kept until CheckCodeTrueEvent saves it to App.
     */
    protected String tempCode;

    /**
     * Set by the first ConnectedBoxKaraEvent so repeated events do not reopen the code dialog;
     * reset on disconnect and on each new selection.
     */
    protected boolean isConnect;
    /**
     * True for 10 seconds after a code is sent; during that time Back closes the code dialog
     * without closing the socket.
     */
    protected boolean isWaitingVerifyCodeByUser;
    protected boolean isVerifiedCode;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Stored first so onConnectedKaraBoxEvent can check for the hotspot gateway even before a
        // box is tapped.
        App.getInstance().setTabletIp(IpUtils.getIPAddress(true));
        setContentView(R.layout.ly_scan_karaoke_box_wifi);
        rootView = findViewById(R.id.rootView);
        findView();
        createVerifyRoomCode();

        mHandler = new Handler();
        handlerConnectFail = new Handler();
        // The scan starts 300 ms later, by which time wifiAdapter below is already attached to the
        // list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        }, 300);
        wifiAdapter = new ScanWifiAdapter(this, listWifis);
        wifiAdapter.setOnClickWifiItem(this);
        listView.setAdapter(wifiAdapter);

        handlerTimeOut = new Handler();
        // After 5 seconds with no replies the scan stops and the timeout text replaces the list;
        // if any box answered, scanning continues until onDestroy.
        handlerTimeOut.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listWifis.size() == 0) {
                    Discoverer.stop();
                    listView.setVisibility(View.GONE);
                    tvScanTimeout.setVisibility(View.VISIBLE);
                    llScanning.setVisibility(View.GONE);
                }
            }
        }, 5000);
    }

    private void createVerifyRoomCode() {
        dialogVerifyCode = new DialogAdminLogin(
                ScanKaraokeBoxWifiActivity.this,
                android.R.style.Theme_Dialog);
        dialogVerifyCode.setTitle(getString(R.string.INSERT_REMOTE_CODE));
        // Code entry is limited to 3 characters, shown as plain text.
        dialogVerifyCode.setMaxPasswordLength(3);
        dialogVerifyCode.setIsPassword(false);
        dialogVerifyCode
                .setOnDialogAdminLoginListener(new DialogAdminLogin.OnDialogAdminLoginListener() {

                    @Override
                    public void onLoginAdmin(final String password) {
                        showDialogVerifyCodeRoom();
                        isWaitingVerifyCodeByUser = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isWaitingVerifyCodeByUser = false;
                            }
                        }, 10000);
                        tempCode = password;
                        // The code goes out as command 54, and the answer arrives later as a
                        // CheckCodeTrueEvent or a CheckCodeWrongEvent.
                        SocketManager.getInstance().sendRequestControlBox(ScanKaraokeBoxWifiActivity.this, (short) 54, tempCode);

                    }
                });
        dialogVerifyCode
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Back pressed before any code is sent, or more than 10 seconds after,
                        // closes the socket so the box connection ends with the dialog.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (!isWaitingVerifyCodeByUser)
                                SocketManager.getInstance().closeSocket();
                            dialogVerifyCode.dismiss();
                        }

                        // Returning false leaves the key to the dialog's normal handling as well.
                        return false;
                    }
                });
    }

    private synchronized void showVerifyRoomCode() {
        // Hides the connecting spinner first so only the code dialog is visible.
        invisibleDialogConnectingSocket();
        if (dialogVerifyCode == null) {
            createVerifyRoomCode();
        }

        // Command 59 is sent and the field cleared only when the dialog is newly shown, so a
        // repeated call does not resend it.
        if(!dialogVerifyCode.isShowing()) {
            SocketManager.getInstance().sendRequestControlBox(ScanKaraokeBoxWifiActivity.this, (short) 59);
            dialogVerifyCode.setText("");
            dialogVerifyCode.show();
        }
    }


    /**
     * Returns null unless the Wi-Fi network is connected and reports a non-empty SSID; the value
     * is returned as WifiInfo gives it, which on Android is usually wrapped in quotes.
     */
    public static String getCurrentSsid(Context context) {
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }
        return ssid;
    }


    private void startScan(){
        WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Discoverer.start(wifiMan, new Discoverer.OnReceiveUDPCommand() {
            @Override
            public void onReceiveUDPCommand(SocketCommand socketCommand, final String name, final String ip, final String mac) {

                // Discoverer callbacks are moved to the UI thread because listWifis backs the
                // adapter and is also read by the timeout runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean update = false;
                        for (ScanWifiObject item : listWifis) {
                            if (item.getIp() != null && item.getIp().equals(ip)) {
                                item.setIp(ip);
                                item.setName(name);
                                item.setMac(mac);
                                update = true;
                            }
                        }
                        if (!update) {
                            ScanWifiObject scanWifiObject = new ScanWifiObject(name, ip);
                            scanWifiObject.setMac(mac);
                            String lastMac = App.getInstance().getMac();
                            // A null or empty saved MAC never matches, so no row is promoted
                            // before the first connection.
                            boolean isLastMacConnect = lastMac != null && lastMac.length() > 0 && lastMac.equals(mac);
                            XLog.d(TAG,"lastMac " + lastMac + " isLastMacConnect " + (isLastMacConnect ? "YES" : "NO"));
                            // the last connected box goes to the top of the list
                            if (isLastMacConnect) {
                                listWifis.add(0, scanWifiObject);
                            } else {
                                listWifis.add(scanWifiObject);
                            }
                        }

                        wifiAdapter.notifyDataSetChanged();
                        // The first reply hides the scanning indicator.
                        llScanning.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    private void findView() {
        llScanning = (LinearLayout) findViewById(R.id.ll_scanning);
        listView = (ListView) findViewById(R.id.lv_karaoke_box_wifi);
        tvScanTimeout = (TextView) findViewById(R.id.tv_scan_timeout);
        tvWifiName = (TextView) findViewById(R.id.tv_wifi_name);

        View btnDisconnectWifi = findViewById(R.id.btn_disconnect);
        btnDisconnectWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                // Drops the current Wi-Fi and opens system settings; onActivityResult checks the
                // network when the user returns with request code 1111.
                wifiManager.disconnect();
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1111);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; if the new address contains the hotspot gateway, App
        // switches to hotspot mode and the screen closes, otherwise the list stays.
        if (requestCode == 1111){
            String ip = IpUtils.getIPAddress(true);
            if (ip != null && ip.contains(Constant.HOTSPOT_GATEWAY)) {
                App.getInstance().setTabletIp(ip);
                App.getInstance().setIp(Constant.HOTSPOT_IP);
                App.getInstance().setInHotspotMode(true);
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectedKaraBoxEvent(ConnectedBoxKaraEvent connectedBoxKaraEvent){
        // Only the first connected event per attempt is handled.
        if (isConnect) {
            return;
        }
        isConnect = true;
        // Cancels the connecting timeout so its failure toast does not appear after success.
        handlerConnectFail.removeCallbacksAndMessages(null);
        if (isLive) {
            String tabletIp = App.getInstance().getTabletIp();
            // On the box's hotspot no room code is asked; the screen just closes.
            if (tabletIp != null && tabletIp.contains(Constant.HOTSPOT_GATEWAY)) {
                finish();
            } else {
                showVerifyRoomCode();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisconnectedKaraBoxEvent(DisconnectedBoxKaraEvent disconnectedBoxKaraEvent){
        // Lets the next connected event be handled again.
        isConnect = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckCodeTrueEvent(CheckCodeTrueEvent checkCodeTrueEvent){
        Toast.makeText(getApplicationContext(), getString(R.string.connect_success), Toast.LENGTH_SHORT).show();
        // Saves the code sent from the dialog and the name of the box chosen in onConnectWifi;
        // both must be set before this event arrives.
        App.getInstance().setNetworkCode(tempCode);
        App.getInstance().setKaraBoxName(selectedScanWifiObject.getName());
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckCodeWrongEvent(CheckCodeWrongEvent checkCodeWrongEvent){
        Toast.makeText(getApplicationContext(), getString(R.string.wrong_connect_code), Toast.LENGTH_SHORT).show();
        // Only the wait spinner is hidden so the user can try another code; nothing here closes
        // the socket.
        invisibleDialogVerifyCodeRoom();
    }


    @Override
    public void onConnectWifi(ScanWifiObject scanWifiObject) {
        XLog.d(TAG,"connect to " + scanWifiObject.getIp());
        // Drops any pending login-room timeout from an earlier attempt.
        mHandler.removeCallbacksAndMessages(null);
        showDialogConnectingSocket();
        App.getInstance().setIp(scanWifiObject.getIp());
        App.getInstance().setMac(scanWifiObject.getMac());
        App.getInstance().setTabletIp(IpUtils.getIPAddress(true));
        // Cleared before reopening so this box's connected event is handled even if an earlier one
        // was.
        isConnect = false;
        // The socket is closed and reopened only after App holds the new IP and MAC.
        SocketManager.getInstance().closeSocket();
        SocketManager.getInstance().openSocket();
        // Remembered for onCheckCodeTrueEvent, which saves its name.
        selectedScanWifiObject = scanWifiObject;



    }

    private void invisibleDialogVerifyCodeRoom() {
        if (dialogLoginRoom != null && dialogLoginRoom.isShowing())
            dialogLoginRoom.dismiss();
    }

    /**
     * Built once and reused; each time it appears, a 10-second timeout on mHandler dismisses it
     * and shows a failure toast if isLive is set.
     */
    private void showDialogVerifyCodeRoom() {
        if (dialogLoginRoom == null) {
            dialogLoginRoom = new ProgressDialogFullScreen(
                    this);
            dialogLoginRoom.setTitle(getString(R.string.information));
            dialogLoginRoom
                    .setMessage(getString(R.string.dialog_login_room));
            dialogLoginRoom
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialogLoginRoom.setCancelable(false);
            dialogLoginRoom.setCanceledOnTouchOutside(false);
        }
        if (dialogLoginRoom != null && !dialogLoginRoom.isShowing()) {
            dialogLoginRoom.show();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (dialogLoginRoom != null
                            && dialogLoginRoom.isShowing()) {
                        dialogLoginRoom.dismiss();
                        if (isLive)
                            Toast.makeText(
                                    ScanKaraokeBoxWifiActivity.this,
                                    getString(R.string.toast_connect_karaoke_fail),
                                    Toast.LENGTH_LONG).show();
                    }
                }
            }, 10000);
        }
    }

    private void invisibleDialogConnectingSocket() {
        if (dialogConnectingSocket != null && dialogConnectingSocket.isShowing())
            dialogConnectingSocket.dismiss();
    }

    /**
     * Same pattern as the wait dialog, but its timeout runs on handlerConnectFail, which the
     * connected event clears.
     */
    private void showDialogConnectingSocket() {
        if (dialogConnectingSocket == null) {
            dialogConnectingSocket = new ProgressDialogFullScreen(
                    this);
            dialogConnectingSocket.setTitle(getString(R.string.information));
            dialogConnectingSocket
                    .setMessage(getString(R.string.dialog_login_room));
            dialogConnectingSocket
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialogConnectingSocket.setCancelable(false);
            dialogConnectingSocket.setCanceledOnTouchOutside(false);
        }
        if (dialogConnectingSocket != null && !dialogConnectingSocket.isShowing()) {
            dialogConnectingSocket.show();
            // Removing earlier callbacks keeps a single pending timeout for each showing.
            handlerConnectFail.removeCallbacksAndMessages(null);
            handlerConnectFail.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialogConnectingSocket != null
                            && dialogConnectingSocket.isShowing()) {
                        dialogConnectingSocket.dismiss();
                        if (isLive)
                            Toast.makeText(
                                    ScanKaraokeBoxWifiActivity.this,
                                    getString(R.string.toast_connect_karaoke_fail),
                                    Toast.LENGTH_LONG).show();
                    }
                }
            }, 10000);
        }
    }


    protected void invisibleSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && getWindow().getDecorView() != null)
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending timeouts on these handlers are removed so none touch dialogs after destroy.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        if (handlerTimeOut != null) handlerTimeOut.removeCallbacksAndMessages(null);
        if (handlerConnectFail != null) handlerConnectFail.removeCallbacksAndMessages(null);
        invisibleDialogConnectingSocket();
        invisibleDialogVerifyCodeRoom();
        // Ends the scan started in startScan.
        Discoverer.stop();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides any keyboard the code dialog opened once the screen leaves view.
        invisibleSoftKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the navigation and status bars stay hidden after returning
        // from settings or another app.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }



}
