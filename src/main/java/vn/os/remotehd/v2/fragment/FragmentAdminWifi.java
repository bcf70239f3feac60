/*
 * Shows the Wi-Fi networks reported by the box and sends connect, forget and rescan commands
 * through SocketManager. On creation it registers two callbacks on SocketManager's static fields,
 * then sends the scan and status requests behind a loading dialog. Replies come back through those
 * callbacks, which fill the shared list, refresh the adapter and update the status label. Every
 * connect or forget reply, successful or not, starts a new scan, so the list reflects the box
 * after each change. onDestroyView clears both static callbacks, so replies that arrive later
 * reach nothing here.
 */
package vn.os.remotehd.v2.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.adapter.AdminWifiAdapter;
import vn.os.remotehd.v2.dialog.DialogAdminLogin;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.listener.IOnDialogNewWifiClickListener;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.WifiAdmin;
import vn.os.remotehd.v2.utils.SharedPreferencesUtils;
import vn.os.remotehd.v2.utils.ToastUtils;

/**
 * Lists the Wi-Fi networks the karaoke box sees and lets the admin connect to one or forget a
 * saved one. Command 36 carries scan ("1"), connect ("2|ssid|password") and forget ("3|ssid");
 * command 73 ("0") asks which network the box is connected to.
 */
public class FragmentAdminWifi extends Fragment implements View.OnClickListener {
    protected static final String TAG = FragmentAdminWifi.class.getSimpleName();

    private static final short CMD_WIFI = 36;
    private static final short CMD_WIFI_STATUS = 73;

    /**
     * Only tested for null: a stored value is what lets this screen open and scan at all.
     */
    private String password;

    /**
     * Written only by the onWifiStatus callback; it stays null until findView runs, which is why
     * that callback checks it.
     */
    private TextView tvWifiStatus;
    /**
     * Read live by the adapter, so it is only changed on the UI thread, followed by a notify.
     */
    private final List<WifiAdmin> listWifis = new ArrayList<WifiAdmin>();
    /**
     * Holds the same listWifis instance, so a refresh is done by changing that list in place and
     * then notifying.
     */
    private AdminWifiAdapter adapter;

    /**
     * Shared by scan, connect and forget: each shows it only if it is not already up, and it is
     * dismissed only when a list arrives, a scan fails or the view is destroyed.
     */
    private ProgressDialogFullScreen dialogLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_admin_wifi, null);
        dialogLoading = new ProgressDialogFullScreen(getActivity());
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(true);
        // findView must come first so that adapter and tvWifiStatus exist before any callback can
        // use them, and the listeners are set before scanWifi so that replies to the first
        // requests are not missed.
        findView(v);
        setSocketListeners();

        // With no stored password the activity is closed; otherwise the box is asked for its
        // networks behind the loading dialog.
        password = SharedPreferencesUtils.getSetting(getActivity(), "password", null);
        if (password == null) {
            // The view is still returned, but no request is sent to the box.
            getActivity().finish();
        } else {
            scanWifi();
        }
        return v;
    }

    private void findView(View v) {
        v.findViewById(R.id.btn_general_back).setOnClickListener(this);
        v.findViewById(R.id.btn_scan).setOnClickListener(this);
        tvWifiStatus = (TextView) v.findViewById(R.id.tv_wifi_status);

        ListView lvWifi = (ListView) v.findViewById(R.id.lv_wifi);
        adapter = new AdminWifiAdapter(getActivity(), listWifis);
        adapter.setOnWifiClickListener(new AdminWifiAdapter.OnWifiClickListener() {
            @Override
            public void OnWifiClick(WifiAdmin wifi) {
                onWifiSelected(wifi);
            }
        });
        lvWifi.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_general_back:
                // Outside AdminControlActivity the back button does nothing.
                if (getActivity() instanceof AdminControlActivity) {
                    ((AdminControlActivity) getActivity()).switchFragment("tab_general", null);
                }
                break;
            case R.id.btn_scan:
                scanWifi();
                break;
            default:
                break;
        }
    }

    /**
     * Connected network: forget. Saved network: connect (no password) or forget. Open network:
     * connect. Secure network: ask the password first.
     */
    private void onWifiSelected(final WifiAdmin wifi) {
        // A row click can still arrive after the fragment is detached, when getActivity is null.
        if (getActivity() == null) {
            return;
        }
        // Connected takes priority: a network that is both connected and saved is offered only
        // Forget.
        if (wifi.getConnected() == 1 || wifi.getSaved() == 1) {
            final boolean connected = wifi.getConnected() == 1;
            CharSequence[] items = connected
                    ? new CharSequence[]{"Forget"}
                    : new CharSequence[]{"Connect", "Forget"};
            new AlertDialog.Builder(getActivity())
                    .setTitle(wifi.getSsid())
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 means Connect only in the two-item menu. A saved network
                            // that is not connected gives which 1 for Forget; a connected network
                            // gives which 0, which also falls to Forget because connected is true.
                            if (!connected && which == 0) {
                                connectWifi(wifi.getSsid(), "");
                            } else {
                                forgetWifi(wifi.getSsid());
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (wifi.getEncryption() == 0) {
            connectWifi(wifi.getSsid(), "");
        } else {
            // Cancelling the password prompt sends nothing to the box.
            showDialogNewWifi(wifi, new IOnDialogNewWifiClickListener() {
                @Override
                public void onClickOk(String pass) {
                    connectWifi(wifi.getSsid(), pass);
                }

                @Override
                public void onClickCancel() {
                }
            });
        }
    }

    /**
     * Asks the password of a secure network that is not saved on the box. OK closes the dialog and
     * goes to listener.onClickOk; closing it any other way goes to listener.onClickCancel.
     */
    private void showDialogNewWifi(WifiAdmin wifi, final IOnDialogNewWifiClickListener listener) {
        final DialogAdminLogin dialog = new DialogAdminLogin(getActivity(), R.style.Theme_Dialog);
        dialog.setTitle(wifi.getSsid());
        dialog.setIsPassword(true);
        // A one-element array lets both anonymous listeners share a flag they can change.
        final boolean[] accepted = {false};
        dialog.setOnDialogAdminLoginListener(new DialogAdminLogin.OnDialogAdminLoginListener() {
            @Override
            public void onLoginAdmin(String pass) {
                // The flag is set before dismiss, so the dismiss listener sees the dialog as
                // accepted and does not also report a cancel.
                accepted[0] = true;
                dialog.dismiss();
                listener.onClickOk(pass);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!accepted[0]) {
                    listener.onClickCancel();
                }
            }
        });
        dialog.show();
    }

    private void scanWifi() {
        if (getActivity() == null) {
            return;
        }
        if (dialogLoading != null && !dialogLoading.isShowing()) {
            dialogLoading.show();
        }
        // The two replies come back through different callbacks, onWifiList and onWifiStatus, so
        // the order in which they arrive does not matter.
        SocketManager.getInstance().sendRequestControlBox(getActivity(), CMD_WIFI, "1");
        SocketManager.getInstance().sendRequestControlBox(getActivity(), CMD_WIFI_STATUS, "0");
    }

    /**
     * An empty password is sent for open or saved networks: "2|ssid|".
     */
    private void connectWifi(String ssid, String pass) {
        if (getActivity() == null) {
            return;
        }
        if (dialogLoading != null && !dialogLoading.isShowing()) {
            dialogLoading.show();
        }
        // For example, ssid "Home" with pass "abc" sends "2|Home|abc", and a null pass sends
        // "2|Home|".
        SocketManager.getInstance().sendRequestControlBox(getActivity(), CMD_WIFI,
                "2|" + ssid + "|" + (pass == null ? "" : pass));
    }

    private void forgetWifi(String ssid) {
        if (getActivity() == null) {
            return;
        }
        if (dialogLoading != null && !dialogLoading.isShowing()) {
            dialogLoading.show();
        }
        SocketManager.getInstance().sendRequestControlBox(getActivity(), CMD_WIFI, "3|" + ssid);
    }

    private void setSocketListeners() {
        // Callbacks arrive on the socket thread: views are only touched inside runOnUiThread and
        // only while the fragment is attached.
        SocketManager.onConnectWifi = new SocketManager.OnConnectWifi() {
            @Override
            public void onWifiList(final String data) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The list is parsed before switching to the UI thread, so only cheap list and
                // view work runs there.
                final List<WifiAdmin> wifis = parseWifiList(data);
                if (wifis == null) {
                    // On a parse failure the loading dialog is still dismissed below, and the
                    // current list is kept.
                    ToastUtils.showInUIThread(activity, activity.getString(R.string.error_mess));
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if (wifis != null) {
                            // The list is changed in place and only on the UI thread, because the
                            // adapter reads this same instance.
                            listWifis.clear();
                            listWifis.addAll(wifis);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onConnected() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                ToastUtils.showInUIThread(activity, activity.getString(R.string.wifi_state_connected));
                // The loading dialog shown by connectWifi is still up, so the rescan does not show
                // it again, and the arriving list closes it.
                rescanOnUiThread(activity);
            }

            @Override
            public void onForgetOK() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                rescanOnUiThread(activity);
            }

            @Override
            public void onScanFailed() {
                // Unlike the other failures, this one starts no rescan, which prevents a loop of
                // failing scans.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                ToastUtils.showInUIThread(activity, activity.getString(R.string.error_mess));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }

            @Override
            public void onConnectFailed() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                ToastUtils.showInUIThread(activity, activity.getString(R.string.error_mess));
                // The rescan runs even after a failure, so the list and status show what the box
                // actually holds.
                rescanOnUiThread(activity);
            }

            @Override
            public void onForgetFailed() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                ToastUtils.showInUIThread(activity, activity.getString(R.string.error_mess));
                rescanOnUiThread(activity);
            }
        };

        SocketManager.onWifiStatus = new SocketManager.OnWifiStatus() {
            @Override
            public void onWifiStatus(final String ssid) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tvWifiStatus == null) {
                            return;
                        }
                        // "0" means the box is on no network.
                        if (ssid == null || ssid.trim().isEmpty() || ssid.equals("0")) {
                            tvWifiStatus.setText(activity.getString(R.string.not_connect_net_work));
                        } else {
                            tvWifiStatus.setText(activity.getString(R.string.wifi_state_connected) + ": " + ssid);
                        }
                    }
                });
            }

            @Override
            public void onUpdateStatusWifiResult(String result) {
            }
        };
    }

    /**
     * scanWifi touches the dialog, so it has to run here; it checks getActivity again itself.
     */
    private void rescanOnUiThread(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanWifi();
            }
        });
    }

    private void dismissLoading() {
        if (dialogLoading != null && dialogLoading.isShowing()) {
            dialogLoading.dismiss();
        }
    }

    /**
     * Rows are ["ssid", signalQuality, encryption, connected, saved]. Returns null when the text
     * is not such a list.
     */
    private static List<WifiAdmin> parseWifiList(String data) {
        try {
            // Any error is caught below and yields null, including a null input, an element that
            // is not an array, or a row with no first value, so one bad row rejects the whole
            // list.
            JSONArray rows = new JSONArray(data);
            List<WifiAdmin> wifis = new ArrayList<WifiAdmin>();
            for (int i = 0; i < rows.length(); i++) {
                JSONArray row = rows.getJSONArray(i);
                // Missing fields become 0. For example, ["Cafe", 70] gives encryption 0, connected
                // 0 and saved 0, so tapping that row connects at once with an empty password.
                wifis.add(new WifiAdmin(row.getString(0), row.optInt(1, 0), row.optInt(2, 0),
                        row.optInt(3, 0), row.optInt(4, 0)));
            }
            return wifis;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the dialog here keeps it from outliving the view that opened it.
        dismissLoading();
        // After this, a reply from the box finds no listener, instead of running against a
        // fragment whose view is gone.
        SocketManager.onConnectWifi = null;
        SocketManager.onWifiStatus = null;
    }
}
