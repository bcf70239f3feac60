/*
 * Admin screen for a music-store box: it edits a 4-character password and a download-via-LAN flag
 * held on the box, toggles display options kept in the app's InternalConfig, and starts remote
 * jobs (cloud update, USB update, HDD scan, database downloads) by sending numeric command codes
 * through SocketManager. onCreate puts callbacks into static SocketManager hooks, and onClick
 * sends the requests those callbacks later answer. Each callback moves to the UI thread and writes
 * progress text into one reusable DialogUpdateDataInfo per job. Flags such as isHandClosePopup and
 * isScanningHdd are shared between callbacks and click handlers to decide whether a progress
 * dialog may reopen. onDestroy nulls the music store, USB, HDD and both database hooks.
 */
package vn.os.remotehd.v2.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.DialogFragmentAlert;
import vn.os.remotehd.v2.dialog.DialogUpdateDataInfo;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.event.NetworkStateRefreshDataEvent;
import vn.os.remotehd.v2.manager.InternalConfig;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.sm.libs.XUtil;
import vn.os.remotehd.v2.utils.ToastUtils;

public class FragAdminMusicStore extends Fragment implements View.OnClickListener {
    private ImageButton btnDownloadWithoutConfirm;
    private ImageButton btnShowUndownloadedSongs;
    private ImageButton btnShowHddSongs;
    private ImageButton btnOnlineMusic;
    /**
     * Spinner shown in onCreateView while the box's current settings are requested; it is
     * dismissed when onReceiveInfo delivers the password and LAN flag.
     */
    private ProgressDialogFullScreen dialogLoading;
    private String domainMusicStore = "";
    /**
     * One dialog per remote job, created lazily on the first progress message and then reused, so
     * later messages replace the text instead of stacking new windows.
     */
    private DialogUpdateDataInfo dialogUpdateUsb;
    private DialogUpdateDataInfo dialogUpdateCloud;
    /**
     * Last step and status from the cloud-update callback. They are stored before any visibility
     * check, so the cloud dialog's dismiss listener reads the latest values even when the UI
     * update itself was skipped.
     */
    private int stepUpdateCloud;
    private int statusUpdateCloud;

    private DialogUpdateDataInfo dialogDownloadDb;
    private DialogUpdateDataInfo dialogDownloadUserDb;
    /**
     * Starts false; set false again when a database download is confirmed and set true when the
     * user closes that dialog. While true, download progress messages are dropped instead of
     * reopening the popup.
     */
    private boolean isHandClosePopupDownloadDb;
    /**
     * Starts true, so HDD progress messages cannot pop the dialog up until the user confirms a
     * scan, presses scan during a scan, or an error (-1) or finish (2) status arrives. Closing the
     * HDD dialog sets it back to true.
     */
    private Boolean isHandClosePopup = true;
    /**
     * Set by scan statuses 0 and 1 and cleared by -1 and 2; while true, the scan button reopens
     * the progress dialog instead of asking to start a new scan.
     */
    private Boolean isScanningHdd = false;
    private DialogUpdateDataInfo dialogUpdateHdd;
    private EditText edtPass;
    ImageButton imbDownloadViaLan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialogs are built here, before any view exists, because onCreateView shows
        // dialogLoading right away.
        dialogLoading = new ProgressDialogFullScreen(getActivity());
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(true);
        // The SocketManager hooks are static fields, so only one listener per kind is live at a
        // time; creating another instance of this fragment replaces them. Every callback below
        // moves to the UI thread with runOnUiThread before touching views or showing toasts.
        SocketManager.onReceiveMusicStore = new SocketManager.OnReceiveMusicStore() {
            @Override
            public void onReceiveChangeSetting(final boolean isSuccess) {
                // A detached fragment has no activity to post to or take strings from, so late
                // replies are dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            Toast.makeText(getActivity(), getString(R.string.save_config_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.error_mess), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onReceiveInfo(final String password, final int downloadViaLan) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        // The spinner is dismissed only if it is still up, because a repeated
                        // reply would otherwise dismiss an already closed dialog.
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                        // No isVisible check here, unlike the other hooks, so the form is filled
                        // even while the fragment is hidden; edtPass exists because findView runs
                        // before the request is sent.
                        edtPass.setText(password);
                        if (downloadViaLan == 1) {
                            imbDownloadViaLan.setSelected(true);
                        } else {
                            imbDownloadViaLan.setSelected(false);
                        }
                    }
                });
            }
        };
        SocketManager.onReceiveUpdateUsb = new SocketManager.OnReceiveUpdateUsb() {
            @Override
            public void onReceiveInfo(final int status, final String message) {
                // Progress arriving while the screen is hidden is discarded, not queued.
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String textMesage = "";
                        // Status codes as given by the existing comments: 0 start, 1 end, 99
                        // error, 2 free text from the box. Any other code leaves the empty string,
                        // which is still shown.
                        switch (status) {
                            // 0: bat dau
                            case 0:
                                textMesage = getString(R.string.start_update_usb);
                                break;
                            // 1: ket thuc
                            case 1:
                                textMesage = getString(R.string.stop_update_usb);
                                break;
                            // 99: loi
                            case 99:
                                textMesage = getString(R.string.update_usb_error);
                                break;
                            // 2:data
                            case 2:
                                textMesage = message;
                                break;

                        }
                        // Visibility is checked again because the fragment can be hidden between
                        // posting the Runnable and running it.
                        if (isVisible()) {
                            showUsbDialogInfo(textMesage);
                        }
                    }
                });
            }
        };
        SocketManager.onReceiveUpdateCloud = new SocketManager.OnReceiveUpdateCloud() {
            @Override
            public void onReceiveInfo(final int step, final int status, final String message) {
                stepUpdateCloud = step;
                statusUpdateCloud = status;
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String textMesage = "";
                        // Steps 1 and 2 show the box's own text. Step 3 picks by status: 0 shows
                        // the error string, 1 the box's text, 2 the script-done string and 3 the
                        // stop string, which is also the pair (3, 3) that makes the dismiss
                        // listener offer a database sync. An unknown step or status shows an empty
                        // message.
                        switch (step) {
                            case 1:
                                textMesage = message;
                                break;
                            case 2:
                                textMesage = message;
                                break;
                            case 3:
                                switch (status) {
                                    case 0:
                                        textMesage = getString(R.string.mess_update_cloud_error);
                                        break;
                                    case 1:
                                        textMesage = message;
                                        break;
                                    case 2:
                                        textMesage = getString(R.string.mess_done_script);
                                        break;
                                    case 3:
                                        textMesage = getString(R.string.stop_update_cloud);
                                        break;
                                }
                                break;
                        }
                        if (isVisible()) {
                            showUpdateCloudDialogInfo(textMesage);
                        }
                    }
                });
            }
        };
        SocketManager.onReceiveDownloadDb = new SocketManager.OnReceiveDownloadDb() {
            @Override
            public void onReceiveDownloadDb(final int status, final int progress, final String message) {
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status and progress are ignored; only the text reaches the dialog, and
                        // showDownloadDbInfo may drop it if the user already closed the popup.
                        showDownloadDbInfo(message);
                    }
                });
            }
        };
        SocketManager.onReceiveDownloadUserDb = new SocketManager.OnReceiveDownloadUserDb() {
            @Override
            public void onReceiveDownloadUserDb(final int status, final int progress, final String message) {
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user-database dialog has no suppression flag, so each message
                        // reopens it even after the user closed it.
                        showDownloadUserDbInfo(message);
                    }
                });

            }
        };
        SocketManager.onReceiveScanHdd = new SocketManager.OnReceiveScanHdd() {
            @Override
            public void onReceiveInfo(final int status, final String message, final int current, final int total) {
                if (getActivity() == null || !isVisible()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String textMesage = "";
                        // Example: status 1 with current 3 and total 10 shows the scanning string
                        // followed by ": 3/10". Statuses 0 and 1 still depend on isHandClosePopup
                        // being false, so they stay hidden until a scan was confirmed or the popup
                        // was reopened by hand.
                        switch (status) {
                            // 0: bat dau
                            case 0:
                                textMesage = getString(R.string.scanning_hdd);
                                isScanningHdd = true;
                                if (isVisible()) {
                                    showHddDialogInfo(textMesage);
                                }
                                break;
                            // 1: dang quet, hien tien do current/total
                            case 1:
                                isScanningHdd = true;
                                textMesage = getString(R.string.scanning) + ": " + current + "/" + total;
                                if (isVisible()) {
                                    showHddDialogInfo(textMesage);
                                }
                                break;
                            case -1:
                                // An error forces the popup open even if the user had closed it,
                                // and ends the scanning state so the next press of the scan button
                                // asks to start a fresh scan.
                                isHandClosePopup = false;
                                isScanningHdd = false;
                                textMesage = message;
                                if (isVisible()) {
                                    showHddDialogInfo(textMesage);
                                }
                                break;
                            // 2: quet xong
                            case 2:
                                textMesage = getString(R.string.scan_hdd_success);
                                // The progress popup is closed and the flags are reset before the
                                // completion alert is shown; pressing OK on that alert asks the
                                // host AdminControlActivity to resync its database.
                                if (dialogUpdateHdd != null) {
                                    dialogUpdateHdd.dismiss();
                                }
                                isHandClosePopup = false;
                                isScanningHdd = false;
                                if (isVisible()) {
                                    DialogFragmentAlert.newInstance(textMesage,
                                            true, new DialogFragmentAlert.OnDialogClickListener() {
                                                @Override
                                                public void onClickOk() {
                                                    if (getActivity() instanceof AdminControlActivity) {
                                                        ((AdminControlActivity) getActivity()).startSyncDb();
                                                    }
                                                }

                                                @Override
                                                public void onClickCancel() {

                                                }
                                            }).show(getChildFragmentManager(), "tag_scan_hdd_done");
                                }
                                break;

                        }
                    }
                });
            }
        };
    }

    private void showUsbDialogInfo(String message) {
        // Lazy creation means the dialog's context is the activity present at the first USB
        // message.
        if (dialogUpdateUsb == null) {
            dialogUpdateUsb = new DialogUpdateDataInfo(getActivity(), R.style.Theme_Dialog);
        }
        if (dialogUpdateUsb != null) {
            dialogUpdateUsb.setMessage(message);
        }
        if (!dialogUpdateUsb.isShowing()) {
            dialogUpdateUsb.show();
        }
    }

    private void showHddDialogInfo(String message) {
        // Returns before creating the dialog, so a suppressed message never shows anything or
        // builds the dialog.
        if (isHandClosePopup) {
            return;
        }

        if (dialogUpdateHdd == null) {
            dialogUpdateHdd = new DialogUpdateDataInfo(getActivity(), R.style.Theme_Dialog);
        }
        // The listener is set again on every call; the last one set applies. Any close marks the
        // popup as closed by hand, so later progress stays hidden until a click or a status -1 or
        // 2 clears the flag.
        dialogUpdateHdd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isHandClosePopup = true;
            }
        });
        if (dialogUpdateHdd != null) {
            dialogUpdateHdd.setMessage(message);
        }
        if (!dialogUpdateHdd.isShowing()) {
            dialogUpdateHdd.show();
        }
    }

    private void showDownloadDbInfo(String message) {
        // Same suppression scheme as the HDD dialog, but controlled by its own flag, which only
        // the download-database OK button resets.
        if (isHandClosePopupDownloadDb) {
            return;
        }

        if (dialogDownloadDb == null) {
            dialogDownloadDb = new DialogUpdateDataInfo(getActivity(), R.style.Theme_Dialog);
        }
        dialogDownloadDb.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isHandClosePopupDownloadDb = true;
            }
        });
        if (dialogDownloadDb != null) {
            dialogDownloadDb.setMessage(message);
        }
        if (!dialogDownloadDb.isShowing()) {
            dialogDownloadDb.show();
        }
    }

    private void showDownloadUserDbInfo(String message) {
        if (dialogDownloadUserDb == null) {
            dialogDownloadUserDb = new DialogUpdateDataInfo(getActivity(), R.style.Theme_Dialog);
        }
        if (dialogDownloadUserDb != null) {
            dialogDownloadUserDb.setMessage(message);
        }
        if (!dialogDownloadUserDb.isShowing()) {
            dialogDownloadUserDb.show();
        }
    }

    private void showUpdateCloudDialogInfo(String message) {
        // The dismiss listener is attached only when the dialog is first created, since the same
        // instance is reused for every cloud message.
        if (dialogUpdateCloud == null) {
            dialogUpdateCloud = new DialogUpdateDataInfo(getActivity(), R.style.Theme_Dialog);
            dialogUpdateCloud.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Reads the last step and status the callback stored, so the sync question
                    // appears only when the dialog is closed after step 3, status 3. Closing it at
                    // any other point does nothing more.
                    if (stepUpdateCloud == 3 && statusUpdateCloud == 3) {
                        DialogFragmentAlert.newInstance(getString(R.string.ask_sync_db),
                                true, new DialogFragmentAlert.OnDialogClickListener() {
                                    @Override
                                    public void onClickOk() {
                                        if (getActivity() instanceof AdminControlActivity) {
                                            ((AdminControlActivity) getActivity()).startSyncDb();
                                        }
                                    }

                                    @Override
                                    public void onClickCancel() {

                                    }
                                }).show(getChildFragmentManager(), "frag_dialog_sync_db");
                    }
                }
            });
        }
        if (dialogUpdateCloud != null) {
            dialogUpdateCloud.setMessage(message);
        }
        if (!dialogUpdateCloud.isShowing()) {
            dialogUpdateCloud.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_admin_music_store, container, false);
        findView(view);
        // The spinner stays up until the box replies to the command 74 request sent next.
        dialogLoading.show();
        // Command 74 with no payload is the read request; btn_save sends the same code with a
        // "password,flag" payload to write the settings.
        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 74);
        // The online-music button takes its state from App, while the password and LAN button are
        // filled later from the box's reply.
        if (App.getInstance().getOnlineMusic() == 1) {
            btnOnlineMusic.setSelected(true);
        } else {
            btnOnlineMusic.setSelected(false);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wires every clickable control to onClick and loads the three display toggles from
     * InternalConfig. Nothing is saved until btn_save is pressed, so toggling a button only
     * changes its selected state on screen.
     */
    private void findView(View view) {
        ((Button) view.findViewById(R.id.btn_save)).setOnClickListener(this);
        view.findViewById(R.id.btn_update_from_cloud).setOnClickListener(this);
        view.findViewById(R.id.btn_update_from_usb).setOnClickListener(this);
        view.findViewById(R.id.btn_scan_hdd).setOnClickListener(this);
        view.findViewById(R.id.btn_download_db).setOnClickListener(this);
        view.findViewById(R.id.btn_download_user_db).setOnClickListener(this);
        btnDownloadWithoutConfirm = (ImageButton) view.findViewById(R.id.btn_download_without_confirm);
        btnDownloadWithoutConfirm.setOnClickListener(this);
        btnShowUndownloadedSongs = (ImageButton) view.findViewById(R.id.btn_show_songs_undownloaded);
        btnShowUndownloadedSongs.setOnClickListener(this);
        btnShowHddSongs = (ImageButton) view.findViewById(R.id.btn_show_songs_hdd);
        btnShowHddSongs.setOnClickListener(this);

        btnOnlineMusic = view.findViewById(R.id.btn_online_music);
        btnOnlineMusic.setOnClickListener(this);

        InternalConfig internalConfig = App.getInstance().getInternalConfig();
        btnDownloadWithoutConfirm.setSelected(internalConfig.isDownloadWithoutConfirm());
        btnShowUndownloadedSongs.setSelected(internalConfig.isShowUndownloadedSongs());
        btnShowHddSongs.setSelected(internalConfig.isShowHddSongs());

        imbDownloadViaLan = view.findViewById(R.id.imb_download_via_lan);
        imbDownloadViaLan.setOnClickListener(this);

        edtPass = view.findViewById(R.id.edt_pass);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_update_from_cloud:
                // Only the phone's own network state is checked here; without a connection the
                // confirmation is skipped and a toast is shown.
                if (XUtil.hasNetworkConnection(getActivity())) {
                    DialogFragmentAlert.newInstance(
                            getString(R.string.are_you_sure_update_cloud),
                            true,
                            new DialogFragmentAlert.OnDialogClickListener() {
                                @Override
                                public void onClickOk() {
                                    // Progress for this request comes back through
                                    // onReceiveUpdateCloud.
                                    SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 62);
                                }

                                @Override
                                public void onClickCancel() {

                                }
                            }).show(getChildFragmentManager(), "frag_dialog_update_from_cloud");
                } else {
                    Toast.makeText(getActivity(), getString(R.string.not_connect_net_work), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_update_from_usb:
                DialogFragmentAlert.newInstance(
                        getString(R.string.ask_update_usb),
                        true,
                        new DialogFragmentAlert.OnDialogClickListener() {
                            @Override
                            public void onClickOk() {
                                // Progress for this request comes back through onReceiveUpdateUsb.
                                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 63);
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        }).show(getChildFragmentManager(), "frag_dialog_update_from_usb");
                break;
            case R.id.btn_download_db:
                DialogFragmentAlert.newInstance(
                        getString(R.string.admin_download_db_warning),
                        true,
                        new DialogFragmentAlert.OnDialogClickListener() {
                            @Override
                            public void onClickOk() {
                                // Clears the suppression flag before the request so the first
                                // progress message can open the popup again after an earlier
                                // manual close.
                                isHandClosePopupDownloadDb = false;
                                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 46);
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        }).show(getChildFragmentManager(), "frag_dialog_download_db");
                break;
            case R.id.btn_download_user_db:
                DialogFragmentAlert.newInstance(
                        getString(R.string.admin_download_user_db_warning),
                        true,
                        new DialogFragmentAlert.OnDialogClickListener() {
                            @Override
                            public void onClickOk() {
                                // Replies arrive through onReceiveDownloadUserDb, which always
                                // reopens its dialog.
                                SocketManager.getInstance().sendRequestControlBox(getContext(), (short) 47);
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        }).show(getChildFragmentManager(), "frag_dialog_download_user_db");
                break;
            case R.id.btn_save:
                if (getActivity() == null) {
                    return;
                }
                // Only a host of type AdminControlActivity saves; with any other host the press is
                // ignored.
                if (getActivity() instanceof AdminControlActivity) {
                    String checkPass = edtPass.getText().toString();
                    // Only the length is checked; for example "12345" or "" is rejected with a
                    // toast and nothing is sent or saved.
                    if (checkPass.length() != 4) {
                        ToastUtils.show(getActivity(), getString(R.string.require_password_exact_4_digit));
                        return;
                    }
                    String pass;
                    // The payload is the password, a comma, and 1 or 0 for the LAN button, e.g.
                    // "1234,1" when LAN download is selected.
                    if (imbDownloadViaLan.isSelected()) {
                        pass = checkPass + "," + 1;
                    } else {
                        pass = checkPass + "," + 0;
                    }

                    SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 74, pass);

                    // The three display toggles are written to the local InternalConfig, unlike
                    // the password, which goes to the box.
                    InternalConfig internalConfig = App.getInstance().getInternalConfig();
                    internalConfig.setDownloadWithoutConfirm(btnDownloadWithoutConfirm.isSelected());
                    internalConfig.setShowUndownloadedSongs(btnShowUndownloadedSongs.isSelected());
                    internalConfig.setShowHddSongs(btnShowHddSongs.isSelected());
                    App.getInstance().saveInternalConfig(internalConfig);

                    App.getInstance().setOnlineMusic(btnOnlineMusic.isSelected() ? 1 : 0);
                    // Posted after the config and online-music values are saved, so subscribers
                    // refreshing on this event read the new settings.
                    EventBus.getDefault().post(new NetworkStateRefreshDataEvent());
                }
                break;
            case R.id.btn_download_without_confirm:
                btnDownloadWithoutConfirm.setSelected(!btnDownloadWithoutConfirm.isSelected());
                break;
            case R.id.btn_online_music:
                btnOnlineMusic.setSelected(!btnOnlineMusic.isSelected());
                break;
            case R.id.btn_show_songs_undownloaded:
                btnShowUndownloadedSongs.setSelected(!btnShowUndownloadedSongs.isSelected());
                // Turning "undownloaded songs" off forces "HDD songs" on. Together with the mirror
                // case below, a click never leaves both off, though a config loaded with both off
                // would still show both off.
                if (!btnShowUndownloadedSongs.isSelected()) {
                    btnShowHddSongs.setSelected(true);
                }
                break;
            case R.id.btn_show_songs_hdd:
                btnShowHddSongs.setSelected(!btnShowHddSongs.isSelected());
                if (!btnShowHddSongs.isSelected()) {
                    btnShowUndownloadedSongs.setSelected(true);
                }
                break;
            case R.id.btn_scan_hdd:
                // During a scan no second request is sent; the popup is reopened with a
                // placeholder text until the next progress message replaces it.
                if (isScanningHdd) {
                    isHandClosePopup = false;
                    showHddDialogInfo(getString(R.string.scanning) + ": .... ");
                    return;
                } else {
                    DialogFragmentAlert.newInstance(getString(R.string.scan_hdd_warning), true, new DialogFragmentAlert.OnDialogClickListener() {
                        @Override
                        public void onClickOk() {
                            // Allows HDD progress messages to show before command 64 starts the
                            // scan; they return through onReceiveScanHdd.
                            isHandClosePopup = false;
                            SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 64);
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    }).show(getChildFragmentManager(), "frag_dialog_scan_hdd");
                }
                break;
            case R.id.imb_download_via_lan:
                if (imbDownloadViaLan.isSelected()) {
                    imbDownloadViaLan.setSelected(false);
                } else {
                    imbDownloadViaLan.setSelected(true);
                }
                break;
            default:
                break;
        }
    }

    private boolean checkDomainCondition() {
        return false;
    }

    private void setDomainMusicStore(String normalDomainName) {
        // Sends command 32 with the given domain as its payload.
        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 32, normalDomainName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static hooks are nulled here so SocketManager drops its references to this
        // fragment's callbacks.
        SocketManager.onReceiveMusicStore = null;
        SocketManager.onReceiveUpdateUsb = null;
        SocketManager.onReceiveScanHdd = null;
        SocketManager.onReceiveDownloadDb = null;
        SocketManager.onReceiveDownloadUserDb = null;
    }
}
