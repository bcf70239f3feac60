/*
 * Admin screen for the running announcement text and display settings on a connected box,
 * exchanged through SocketManager request codes. It needs a stored password, or the activity
 * finishes. Otherwise it installs two static SocketManager callbacks and sends requests 25 and 71,
 * keeping a loading dialog up until two replies have arrived. Save validates the fields, sends the
 * text with code 24 and the comma-joined settings with code 71, and counts acknowledgements so
 * that the success toast shows after the second. onDestroy clears both static callbacks.
 */
package vn.os.remotehd.v2.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.TimerTask;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.DialogFragmentAlert;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.utils.SharedPreferencesUtils;
import vn.os.remotehd.v2.utils.ToastUtils;

public class FragAdminAnnoucement extends Fragment implements View.OnClickListener {

    private ProgressDialogFullScreen dialogLoading;

    private EditText edtAnouncement, edtSpeedRunningText;
    private ImageButton imbShowRunningText;

    private EditText edtTimeShowSaveScreen;
    private ImageButton imbShowSaveScreen;

    private EditText edtNumberDownloadTogether;
    private ImageButton imbRunSingerName;

    private String password;
    /**
     * countSave counts positive acknowledgements in one save round; countLoading counts the
     * initial replies. Each acts only on reaching exactly 2.
     */
    int countSave = 0;
    int countLoading = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_admin_announcement, container, false);

        dialogLoading = new ProgressDialogFullScreen(getActivity());
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(true);

        findView(view);

        // With no stored password the host activity is closed and no request is sent, so the
        // callbacks below are never installed.
        password = SharedPreferencesUtils.getSetting(getActivity(), "password", null);
        if (password == null) {
            getActivity().finish();
        } else {
            getAnnouncement();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void findView(View view) {
        ((Button) view.findViewById(R.id.btn_save)).setOnClickListener(this);

        edtAnouncement = view.findViewById(R.id.edt_anouncement);
        edtSpeedRunningText = view.findViewById(R.id.edt_speed);
        imbShowRunningText = view.findViewById(R.id.imb_show_running_text);

        edtTimeShowSaveScreen = view.findViewById(R.id.edt_time_show_save_screen);
        imbShowSaveScreen = view.findViewById(R.id.imb_show_save_screen);

        edtNumberDownloadTogether = view.findViewById(R.id.edt_number_download);
        imbRunSingerName = view.findViewById(R.id.imb_run_singer_name);

        view.findViewById(R.id.btn_general_back).setOnClickListener(this);

        imbShowRunningText.setOnClickListener(this);
        imbShowSaveScreen.setOnClickListener(this);
        imbRunSingerName.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_general_back:
                // Navigation and saving only act inside AdminControlActivity; in any other host
                // these clicks do nothing.
                if (getActivity() instanceof AdminControlActivity) {
                    ((AdminControlActivity) getActivity()).switchFragment("tab_general", null);
                }
                break;
            case R.id.btn_save:
                if (getActivity() instanceof AdminControlActivity) {
                    // Reset on each press so the success toast waits for both acknowledgements of
                    // this round.
                    countSave = 0;
                    //set announcement
                    if (edtAnouncement.getText().length() >= 10) {
                        setAnnoucement(edtAnouncement.getText().toString());
                    } else {
                        DialogFragmentAlert
                                .newInstance(getString(R.string.dialog_annoucement_min_length))
                                .show(getChildFragmentManager(), "frag_dialog_admin_annourcement_validate");
                    }

                    //set admin announcement setting
                    int speedDisplay;
                    try {
                        speedDisplay = Integer.parseInt(edtSpeedRunningText.getText().toString());
                        // Accepts 0 through 99 only. Anything else, or text that does not parse,
                        // ends the save with a toast, after the announcement may already have been
                        // sent.
                        if (speedDisplay < 0 || speedDisplay > 99) {
                            ToastUtils.show(getActivity(), getString(R.string.require_mess_speed_show_text));
                            return;
                        }
                    } catch (Exception e) {
                        ToastUtils.show(getActivity(), getString(R.string.require_mess_speed_show_text));
                        return;
                    }

                    // Each toggle's selected state is sent as 1 and unselected as 0.
                    int showRunningText = imbShowRunningText.isSelected() ? 1 : 0;

                    int screenSaveTime;
                    try {
                        screenSaveTime = Integer.parseInt(edtTimeShowSaveScreen.getText().toString());
                        // The save-screen time is clamped, not rejected: 5 becomes 20, 5000
                        // becomes 3600, and unparsable text falls back to 20. Each corrected value
                        // is also written back into the field.
                        if (screenSaveTime < 20) {
                            screenSaveTime = 20;
                            edtTimeShowSaveScreen.setText("20");
                        }
                        if (screenSaveTime > 3600) {
                            screenSaveTime = 3600;
                            edtTimeShowSaveScreen.setText("3600");
                        }
                    } catch (Exception e) {
                        screenSaveTime = 20;
                        edtTimeShowSaveScreen.setText("20");
                    }

                    int showSaveScreen = imbShowSaveScreen.isSelected() ? 1 : 0;

                    int numberDownloadTogether;
                    try {
                        numberDownloadTogether = Integer.parseInt(edtNumberDownloadTogether.getText().toString());
                        // Only 1, 2 or 3 pass; any other number or non-numeric text ends the save
                        // with a toast.
                        if (numberDownloadTogether < 1 || numberDownloadTogether > 3) {
                            ToastUtils.show(getActivity(), getString(R.string.require_mess_number_download_together));
                            return;
                        }
                    } catch (Exception e) {
                        ToastUtils.show(getActivity(), getString(R.string.require_mess_number_download_together));
                        return;
                    }
                    int runSingerName = imbRunSingerName.isSelected() ? 1 : 0;

                    // Fixed order: speed, running text, save-screen time, save screen, download
                    // count, singer name. For example 10, on, 60, off, 2, on gives
                    // "10,1,60,0,2,1".
                    String settings = speedDisplay
                            + ","
                            + showRunningText
                            + ","
                            + screenSaveTime
                            + ","
                            + showSaveScreen
                            + ","
                            + numberDownloadTogether
                            + ","
                            + runSingerName;
                    SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 71, settings);
                }
                break;
            case R.id.imb_run_singer_name:
                switchSelectImageButton(imbRunSingerName);
                break;
            case R.id.imb_show_running_text:
                switchSelectImageButton(imbShowRunningText);
                break;
            case R.id.imb_show_save_screen:
                switchSelectImageButton(imbShowSaveScreen);
                break;
        }
    }

    /**
     * Flips the selection; that selected state is what the save reads as 1 or 0 and what a
     * settings reply restores.
     */
    private void switchSelectImageButton(ImageButton imageButton) {
        if (imageButton.isSelected()) {
            imageButton.setSelected(false);
        } else {
            imageButton.setSelected(true);
        }
    }

    public void setAnnoucement(String annoucement) {
        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 24, 0, annoucement);
    }

    private void getAnnouncement() {
        // Static field, so only the most recently installed screen receives replies. Work is
        // posted with runOnUiThread because the EditText is updated from here.
        SocketManager.onReceiveTextAnoucement = new SocketManager.OnReceiveTextAnoucement() {
            @Override
            public void onReceive(final String result) {
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog closes on the second initial reply, whichever of the
                        // two it is.
                        countLoading++;
                        if (countLoading == 2 && dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                        edtAnouncement.setText(result);
                    }
                });
            }

            @Override
            public void onSetTextAnnoucementSuccess(String result) {
                // A null or "0" reply shows an error toast; any other reply counts as one
                // acknowledgement toward the two needed.
                if (result == null || result.equals("0")) {
                    ToastUtils.showInUIThread(getActivity(), getString(R.string.error_mess));
                } else {
                    countSave++;
                    if (countSave == 2) {
                        ToastUtils.showInUIThread(getActivity(), getString(R.string.save_config_success));
                    }
                }
            }
        };

        // Also static; receives the six settings values and the result of saving them.
        SocketManager.onAnnoucementSetting = new SocketManager.OnAnnoucementSetting() {

            @Override
            public void onGetAnnoucementSetting(final int speedDisplay,
                                                final int showRunningText,
                                                final int screenSaveTime,
                                                final int showSaveScreen,
                                                final int numberDownTogether,
                                                final int runSingerName) {
                if (getActivity() == null) {
                    return;
                }

                // TimerTask implements Runnable, so runOnUiThread just runs it on the UI thread
                // and no Timer is involved.
                getActivity().runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        countLoading++;
                        if (countLoading == 2 && dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }

                        edtSpeedRunningText.setText(speedDisplay + "");
                        // Each flag selects its toggle only when it is exactly 1; any other value
                        // clears it.
                        if (showRunningText == 1) {
                            imbShowRunningText.setSelected(true);
                        } else {
                            imbShowRunningText.setSelected(false);
                        }

                        edtTimeShowSaveScreen.setText(screenSaveTime + "");
                        if (showSaveScreen == 1) {
                            imbShowSaveScreen.setSelected(true);
                        } else {
                            imbShowSaveScreen.setSelected(false);
                        }

                        edtNumberDownloadTogether.setText(numberDownTogether + "");
                        if (runSingerName == 1) {
                            imbRunSingerName.setSelected(true);
                        } else {
                            imbRunSingerName.setSelected(false);
                        }
                    }
                });
            }

            @Override
            public void onSetAnnoucementResult(Boolean success) {
                // A true result is the other acknowledgement that can bring countSave to 2; false
                // shows the error toast.
                if (success) {
                    countSave++;
                    if (countSave == 2) {
                        ToastUtils.showInUIThread(getActivity(), getString(R.string.save_config_success));
                    }
                } else {
                    ToastUtils.showInUIThread(getActivity(), getString(R.string.error_mess));
                }
            }
        };

        // Reset before showing the dialog because both callbacks increment it toward the value 2
        // that dismisses it.
        countLoading = 0;
        dialogLoading.show();
        // Both callbacks are installed above before these requests go out, so an early reply still
        // finds a handler.
        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 25);
        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 71);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both callbacks are cleared so no later reply reaches this destroyed fragment.
        SocketManager.onReceiveTextAnoucement = null;
        SocketManager.onAnnoucementSetting = null;
    }
}
