/*
 * Full-screen admin screen that keeps a left menu fragment in one container and swaps settings
 * pages into a second container through switchFragment, keyed by string tags. Some tags open no
 * page: they raise confirmation dialogs whose OK handlers send short command codes to the karaoke
 * box through the SocketManager singleton. The public helper methods send song-related codes the
 * same way. The restart chooser is built once in doOnCreate and reused, so it must exist before
 * the "restart" tag is handled. A disconnect event from EventBus shows an info dialog whose OK
 * closes the activity.
 */
package vn.os.remotehd.v2.dieukhien;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.DialogFragmentAlert;
import vn.os.remotehd.v2.event.DisconnectedBoxKaraEvent;
import vn.os.remotehd.v2.fragment.FragAdminAnnoucement;
import vn.os.remotehd.v2.fragment.FragAdminAutoplay;
import vn.os.remotehd.v2.fragment.FragAdminGeneral;
import vn.os.remotehd.v2.fragment.FragAdminHotSpot;
import vn.os.remotehd.v2.fragment.FragAdminLanServer;
import vn.os.remotehd.v2.fragment.FragAdminLanguages;
import vn.os.remotehd.v2.fragment.FragAdminLeftMenuControl;
import vn.os.remotehd.v2.fragment.FragAdminMusicStore;
import vn.os.remotehd.v2.fragment.FragAdminOnline;
import vn.os.remotehd.v2.fragment.FragAdminPassword;
import vn.os.remotehd.v2.fragment.FragAdminQrCode;
import vn.os.remotehd.v2.fragment.FragAdminSetupBarName;
import vn.os.remotehd.v2.fragment.FragAdminSystemInfo;
import vn.os.remotehd.v2.fragment.FragAdminVideoOutput;
import vn.os.remotehd.v2.fragment.FragmentAdminDebug;
import vn.os.remotehd.v2.fragment.FragmentAdminSettingSound;
import vn.os.remotehd.v2.fragment.FragmentAdminWifi;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.manager.SyncDb;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.ocloud.FragmentOCloudActitve;
import vn.os.remotehd.v2.ocloud.FragmentOCloudError;
import vn.os.remotehd.v2.ocloud.FragmentOCloudInfo;
import vn.os.remotehd.v2.ocloud.FragmentOCloudLogin;
import vn.os.remotehd.v2.utils.AlertDialogUtils;
import vn.os.remotehd.v2.utils.IOnDialogClickListener;

public class AdminControlActivity extends BaseFragmentActivity {
    protected static final String TAG = "AdminControlActivity";
    private View rootView;
    /**
     * Last fragment looked up or created by switchFragment; it is overwritten on every call.
     */
    private Fragment fragment;
    /**
     * Restart chooser built once by createRestartDialogPopup and shown again each time the
     * "restart" tag is chosen.
     */
    private AlertDialog.Builder builder;

    /**
     * Delivered on the main thread, so the dialog can be shown directly; cancel does nothing and
     * the activity stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDisconnectKaraBox(DisconnectedBoxKaraEvent event) {
        AlertDialogUtils.showInfoDialog(AdminControlActivity.this, getString(R.string.info), getString(R.string.admin_activity_disconnect), false, new IOnDialogClickListener() {
            @Override
            public void onClickOk() {
                finish();
            }

            @Override
            public void onClickCancel() {

            }
        });
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);

        // The window flag hides the status bar from creation onward; onResume adds the immersive
        // flags that also hide the navigation bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ly_admin_control);

        rootView = findViewById(R.id.ll_background);

        // The left menu is attached only when the inflated layout contains this container.
        FrameLayout flAdminControl = (FrameLayout) this.findViewById(R.id.fl_admin_control);
        if (flAdminControl != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Reusing a fragment already registered under "admin_control", for example after the
            // activity is recreated, avoids stacking a second menu instance.
            Fragment frag = getSupportFragmentManager().findFragmentByTag("admin_control");
            if (frag == null)
                frag = new FragAdminLeftMenuControl();
            // Replace rather than add, so the container holds only the menu fragment.
            fragmentTransaction.replace(R.id.fl_admin_control, frag, "admin_control");
            fragmentTransaction.addToBackStack("admin_control");
            fragmentTransaction.commit();
        }

        // Built before the first switchFragment call so that showRestartPopup finds a non-null
        // builder.
        createRestartDialogPopup();

        // Opens the general page as the initial content.
        switchFragment("tab_general", null);

    }


    /**
     * Hook from the base class; here it relaunches LoadingActivity.
     */
    @Override
    protected void onAppKilled() {
        Intent intent = new Intent(AdminControlActivity.this, LoadingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The keyboard is hidden through whichever view holds focus; with no focused view nothing
        // is done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume so the status and navigation bars stay hidden after the user returns
        // to the screen.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Looks up a fragment by tag first and reuses it; only when none exists does it create the
     * page matching the tag. Page tags end in a replace of fl_content plus a back-stack entry
     * named by the tag, while "tab_fix_hdd", "restart" and "poweroff" only open dialogs and return
     * before any transaction is committed. Example: calling with "tab_wifi_setting" twice creates
     * FragmentAdminWifi once, and the second call finds it by tag and puts that same instance back
     * in the container.
     */
    public void switchFragment(String tag, Bundle bundle) {
        fragment = getSupportFragmentManager().findFragmentByTag(tag);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // An existing OCloud info page gets the new bundle through resetArgument, because
        // setArguments is used only on a freshly created instance.
        if (fragment != null && fragment instanceof FragmentOCloudInfo) {
            ((FragmentOCloudInfo) fragment).resetArgument(bundle);
        }
        if (fragment == null) {
            if (tag.equals("tab_general")) {
                fragment = new FragAdminGeneral();
            } else if (tag.equals("tab_announcement")) {
                fragment = new FragAdminAnnoucement();
            } else if (tag.equals("tab_autoplay")) {
                fragment = new FragAdminAutoplay();
            } else if (tag.equals("tab_video_output")) {
                fragment = new FragAdminVideoOutput();
            } else if (tag.equals("tab_setting_sound")) {
                fragment = new FragmentAdminSettingSound();
            } else if (tag.equals("tab_password_setting")) {
                fragment = new FragAdminPassword();
            } else if (tag.equals("tab_hot_stpot_setting")) {
                fragment = new FragAdminHotSpot();
            } else if (tag.equals("tab_wifi_setting")) {
                fragment = new FragmentAdminWifi();
            } else if (tag.equals("tab_music_store")) {
                fragment = new FragAdminMusicStore();
            } else if (tag.equals("tab_system_info")) {
                fragment = new FragAdminSystemInfo();
            } else if (tag.equals("tab_fix_hdd")) {
                // Fix HDD, restart and power-off only show confirmations, so the method returns
                // without touching the started transaction.
                showFixHddPopup();
                return;
            } else if (tag.equals("tab_languages")) {
                fragment = new FragAdminLanguages();
            } else if (tag.equals("tab_lan_server")) {
                fragment = new FragAdminLanServer();
            } else if (tag.equals("tab_setup_bar_name")) {
                fragment = new FragAdminSetupBarName();
            } else if (tag.equals("tab_online")) {
                fragment = new FragAdminOnline();
            } else if (tag.equals("restart")) {
                showRestartPopup();
                return;
            } else if (tag.equals("poweroff")) {
                // The power-off command is sent only after the user confirms; cancel does nothing.
                DialogFragmentAlert.newInstance(AdminControlActivity.this.getString(R.string.dialog_comfirm_poweroff), true, new DialogFragmentAlert.OnDialogClickListener() {
                    @Override
                    public void onClickOk() {
                        poweroff();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                }).show(getSupportFragmentManager(), "frag_dialog_poweroff");
                return;
            } else if (tag.equals("tab_debug")) {
                fragment = new FragmentAdminDebug();
            } else if (tag.equals("tab_qr_code")) {
                fragment = new FragAdminQrCode();
            } else if (tag.equals("tab_ocloud_login")) {
                fragment = new FragmentOCloudLogin();
            } else if (tag.equals("tab_ocloud_active")) {
                fragment = new FragmentOCloudActitve();
            } else if (tag.equals("tab_ocloud_info")) {
                fragment = new FragmentOCloudInfo();
                // A new info page receives the bundle as its arguments; reused pages go through
                // resetArgument above.
                fragment.setArguments(bundle);
            } else if (tag.equals("tab_ocloud_error")) {
                fragment = new FragmentOCloudError();
            }
        }

        // The same tag names the fragment and its back-stack entry, which is what
        // findFragmentByTag relies on for the next call.
        fragmentTransaction.replace(R.id.fl_content, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    /**
     * Each of these helpers sends one fixed command code to the box through SocketManager; the
     * codes are not interpreted here.
     */
    private void poweroff() {
        SocketManager.getInstance().sendRequestControlBox(this, (short) 51);
    }

    private void restartKaraokeBox() {
        SocketManager.getInstance().sendRequestControlBox(this, (short) 50);
    }

    private void restartWifi() {
        SocketManager.getInstance().sendRequestControlBox(this, (short) 53);
    }

    private void restartKtv() {
        SocketManager.getInstance().sendRequestControlBox(this, (short) 50);
    }

    /**
     * The indexes 0, 1 and 2 match the items App, Wifi and Karaoke Box; each choice opens its own
     * confirmation under a distinct fragment tag, and only OK sends the command.
     */
    private void createRestartDialogPopup() {
        CharSequence[] items = {"App", "Wifi", "Karaoke Box"};
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Restart");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Item 0, labelled App, maps to restartKtv.
                        DialogFragmentAlert.newInstance(AdminControlActivity.this.getString(R.string.dialog_comfirm_restart_ktv), true, new DialogFragmentAlert.OnDialogClickListener() {
                            @Override
                            public void onClickOk() {
                                restartKtv();
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        }).show(getSupportFragmentManager(), "frag_dialog_restart");
                        break;

                    case 1:
                        DialogFragmentAlert.newInstance(AdminControlActivity.this.getString(R.string.dialog_comfirm_restart_wifi), true, new DialogFragmentAlert.OnDialogClickListener() {
                            @Override
                            public void onClickOk() {
                                restartWifi();
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        }).show(getSupportFragmentManager(), "frag_dialog_restart_wifi");
                        break;
                    case 2:
                        DialogFragmentAlert.newInstance(AdminControlActivity.this.getString(R.string.dialog_comfirm_restart_karaoke_box), true, new DialogFragmentAlert.OnDialogClickListener() {
                            @Override
                            public void onClickOk() {
                                restartKaraokeBox();
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        }).show(getSupportFragmentManager(), "frag_dialog_restart_karaoke_box");
                        break;
                }
            }
        });
    }

    /**
     * Shows a fresh dialog from the stored builder each time; does nothing if the builder was
     * never built.
     */
    private void showRestartPopup() {
        if (builder != null)
            builder.show();
    }

    private void showFixHddPopup() {
        DialogFragmentAlert.newInstance(AdminControlActivity.this.getString(R.string.confirm_fix_hdd), true, new DialogFragmentAlert.OnDialogClickListener() {
            @Override
            public void onClickOk() {
                fixHddKaraokeBox();
            }

            @Override
            public void onClickCancel() {

            }
        }).show(getSupportFragmentManager(), "frag_dialog_fix_hdd");
    }

    /**
     * Back closes the whole activity instead of popping the fragment back stack that
     * switchFragment fills.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    private void fixHddKaraokeBox() {
        SocketManager.getInstance().sendRequestControlBox(this, (short) 38);
    }

    /**
     * Sends code 29 with a 0 argument and the song id as text; deleteSongFromKaraokeBox and
     * deleteSongAutoPlay use the same three-argument form with codes 40 and 30.
     */
    public void addSongAutoPlay(int songId) {
        SocketManager.getInstance().sendRequestControlBox(this, (short) 29, 0, String.valueOf(songId));
    }

    /**
     * Takes the id from the Song object, so song must not be null.
     */
    public void deleteSongFromKaraokeBox(Song song) {
        SocketManager.getInstance().sendRequestControlBox(this, (short) 40, 0, String.valueOf(song.getId()));
    }

    public void deleteSongAutoPlay(int songId) {
        SocketManager.getInstance().sendRequestControlBox(this, (short) 30, 0, String.valueOf(songId));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delegates to the SyncDb singleton; nothing here waits for or reports the result.
     */
    public void startSyncDb() {
        SyncDb.getInstance().syncData();
    }
}
