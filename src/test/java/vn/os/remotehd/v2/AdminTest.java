/*
 * Robolectric tests that drive the box administration screens against the fake box in the
 * inherited box field. Most tests call login, which opens SystemAdminActivity from the main
 * screen, types box.adminPassword and builds the AdminControlActivity it starts. They then tap a
 * settings entry, wait until the fields show the box's values, edit them, save, and check the box
 * fields, a toast or the command strings in box.received. The helpers tap, view, text, type and
 * row all read the admin field, so login must run first.
 */
package vn.os.remotehd.v2;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.dieukhien.LoadingActivity;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.dieukhien.SystemAdminActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.stub.SongBook;
import vn.os.remotehd.v2.view.EndlessGridView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The box administration behind the admin password: SystemAdminActivity and AdminControlActivity's screens. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest extends BoxTestSupport {
    /**
     * Set by openSystemAdmin; the activities it records as started are how the tests see a login
     * succeed.
     */
    private SystemAdminActivity system;
    /**
     * Kept so a test can pause, resume or destroy the admin screen after login.
     */
    private ActivityController<AdminControlActivity> adminScreen;
    /**
     * The screen every view helper looks ids up on; null until login.
     */
    private AdminControlActivity admin;

    /**
     * Order matters: getNextStartedActivity pops the recorded intent, so the null after the wrong
     * password shows nothing was started, and the later peek can only see the start caused by the
     * right password.
     */
    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneOpensTheAdminScreen() throws Exception {
        // without a login (no stored password) the admin screen closes itself
        assertTrue(Robolectric.buildActivity(AdminControlActivity.class).setup().get().isFinishing());
        openSystemAdmin();

        typeAdminPassword("0000");
        waitForToast(R.string.login_error);
        assertNull(shadowOf(system).getNextStartedActivity());

        typeAdminPassword(box.adminPassword);
        waitFor(() -> shadowOf(system).peekNextStartedActivity() != null);
        assertEquals(AdminControlActivity.class.getName(), shadowOf(system).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With the box held silent, six seconds of looper time pass and the connecting dialog is still
     * up; the admin screen starts only once the box can answer again.
     */
    @Test
    public void aRetrySoonAfterAWrongPasswordWaitsForItsOwnAnswer() throws Exception {
        openSystemAdmin();
        typeAdminPassword("0000");
        waitForToast(R.string.login_error);
        // Runs the main looper five seconds ahead, so tasks the failed attempt posted within that
        // span have run before the retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // the box is slow to answer the retry: it answers nothing while the test holds its lock
        synchronized (box) {
            typeAdminPassword(box.adminPassword);
            // Six seconds of looper time pass while the box cannot reply, and the connecting
            // dialog must still be showing after them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertTrue(system.dialogConnecting.isShowing());
        }
        // Once the lock is released the box answers, and the admin screen must still start.
        waitFor(() -> shadowOf(system).peekNextStartedActivity() != null);
    }

    /**
     * "123" brings up require_password_exact_4_digit, "4321" is saved to the box, and after that
     * "1234" is refused while "4321" logs in.
     */
    @Test
    public void aChangedPasswordIsTheOneThatLogsIn() throws Exception {
        login();
        tap(R.id.ll_setting_change_password);
        type(R.id.edt_password, "123");
        type(R.id.edt_retype_password, "123");
        tap(R.id.btn_save);
        answer(string(R.string.require_password_exact_4_digit));
        type(R.id.edt_password, "4321");
        type(R.id.edt_retype_password, "4321");
        tap(R.id.btn_save);
        waitForToast(R.string.set_admin_password_success);
        assertEquals("4321", box.adminPassword);

        // The login dialog reopens on the SystemAdminActivity that login left in system, which
        // checks against the box.
        typeAdminPassword("1234");
        waitForToast(R.string.login_error);
        typeAdminPassword("4321");
        waitFor(() -> shadowOf(system).peekNextStartedActivity() != null);
    }

    /**
     * Both screens first show the box's values: the announcement text, speed 5 and the
     * run-singer-name toggle on, then 1080p marked and 720p not.
     */
    @Test
    public void announcementAndVideoOutputAreReadFromTheBoxAndSaved() throws Exception {
        login();
        tap(R.id.ll_setting_annoucement);
        // Waits for both fields, since they fill only once the box's reply reaches the screen.
        waitFor(() -> text(R.id.edt_anouncement).equals(box.announcement) && text(R.id.edt_speed).equals("5"));
        assertTrue(view(R.id.imb_run_singer_name).isSelected());
        type(R.id.edt_anouncement, "Welcome to room one");
        type(R.id.edt_speed, "7");
        // The toggle starts selected, so one tap clears it and the box should store 0.
        tap(R.id.imb_run_singer_name);
        tap(R.id.btn_save);
        waitForToast(R.string.save_config_success);
        assertEquals("Welcome to room one", box.announcement);
        assertEquals(7, box.announcementSpeed);
        assertEquals(0, box.runSingerName);

        tap(R.id.btn_general_back);
        tap(R.id.ll_setting_video);
        waitFor(() -> view(R.id.imv_icon_select_1080p).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.imv_icon_select_720p).getVisibility());
        tap(R.id.rl_720p);
        tap(R.id.btn_save);
        waitForToast(R.string.set_video_mode_success);
        assertEquals("720p", box.videoMode);

        adminScreen.destroy();
        // Destroying the screen must clear the static SocketManager listener, so no destroyed
        // activity's callback stays in that field.
        assertNull(SocketManager.onAnnoucementSetting);
    }

    /**
     * Sound and QR code screens are each loaded from the box, edited and saved; the sound screen
     * must also take a later reply without losing the time choice.
     */
    @Test
    public void soundAndQrCodeSettingsAreReadFromTheBoxAndSaved() throws Exception {
        login();
        tap(R.id.ll_setting_sound);
        waitFor(() -> text(R.id.edt_volume).equals("80"));
        assertTrue(view(R.id.btn_sound_hdmi).isSelected());
        assertEquals(View.VISIBLE, view(R.id.img_select_btn_3s).getVisibility());
        // a reply of eight fields shows them and keeps the time choice
        new Thread(() -> SocketManager.onReceiveSoundInfo.onReceiveInfo("1,0,1,1,0,70,5,60")).start();
        // The reply's sixth field, 70, is now the volume shown, although the callback ran on a
        // thread of its own rather than the main one.
        waitFor(() -> text(R.id.edt_volume).equals("70"));
        assertEquals(View.VISIBLE, view(R.id.img_select_btn_3s).getVisibility());
        type(R.id.edt_volume, "65");
        tap(R.id.btn_tach_loi);
        tap(R.id.rl_btn_5s);
        tap(R.id.btn_save);
        waitForToast(R.string.save_config_success);
        assertEquals(65, box.soundVolume);
        assertEquals(1, box.soundVocalSeparation);
        assertEquals(5, box.soundTimeUpVolume);

        tap(R.id.btn_general_back);
        tap(R.id.ll_qr_code);
        waitFor(() -> text(R.id.edt_time_show).equals("30"));
        assertTrue(view(R.id.imb_show_qr_code_on_tv).isSelected());
        tap(R.id.imb_show_wifi_password);
        type(R.id.edt_time_show, "45");
        tap(R.id.btn_save);
        waitForToast(R.string.change_success);
        assertEquals(1, box.qrShowWifiPassword);
        assertEquals(45, box.qrDisplayTime);
    }

    /**
     * A four-character password brings up require_password_8_character; after an eight-character
     * one, name, password, fix code and building mode 1 reach the box, and destroying the screen
     * clears SocketManager.onHotspotListener.
     */
    @Test
    public void hotspotSettingsAreReadFromTheBoxAndSaved() throws Exception {
        login();
        tap(R.id.btn_hotspot);
        waitFor(() -> text(R.id.edt_wifi_name).equals(box.hotspotSsid));
        assertTrue(view(R.id.btn_hotspot_mode).isSelected());
        type(R.id.edt_wifi_name, "Room1-Wifi");
        type(R.id.edt_password, "1234");
        tap(R.id.btn_save);
        answer(string(R.string.require_password_8_character));
        type(R.id.edt_password, "87654321");
        type(R.id.edt_fix_code, "456");
        tap(R.id.btn_building_mode);
        tap(R.id.btn_save);
        waitForToast(R.string.save_success);
        assertEquals("Room1-Wifi", box.hotspotSsid);
        assertEquals("87654321", box.hotspotPassword);
        assertEquals("456", box.hotspotFixCode);
        assertEquals(1, box.hotspotBuildingMode);

        adminScreen.destroy();
        assertNull(SocketManager.onHotspotListener);
    }

    /**
     * Port 8080 and the disabled switch come from the box; enabling it with port 9090 and a first
     * IP saves them, the port as the string "9090". The setup button then opens the bar-name form
     * filled with the box's bar, room and server MAC.
     */
    @Test
    public void lanServerIsReadAndSavedAndLeadsToTheBarName() throws Exception {
        login();
        tap(R.id.ll_setting_lan_server);
        waitFor(() -> text(R.id.edt_port).equals("8080"));
        assertFalse(view(R.id.btn_enable_lan_server).isSelected());
        tap(R.id.btn_enable_lan_server);
        type(R.id.edt_port, "9090");
        type(R.id.edt_ip1, "10.0.0.5");
        tap(R.id.btn_save);
        waitForToast(R.string.save_success);
        assertEquals(1, box.lanEnabled);
        assertEquals("9090", box.lanPort);
        assertEquals("10.0.0.5", box.lanIp1);

        tap(R.id.btn_setup);
        // The null check comes first because the bar-name form exists only once setup has opened
        // it, and text would fail on a missing view.
        waitFor(() -> view(R.id.edt_bar_name) != null && text(R.id.edt_bar_name).equals(box.barName));
        assertEquals(box.roomName, text(R.id.edt_room_name));
        assertEquals(box.macServer, text(R.id.edt_mac_server));
    }

    @Test
    public void theBarNameIsSavedToTheBox() throws Exception {
        login();
        tap(R.id.ll_setting_lan_server);
        tap(R.id.btn_setup);
        waitFor(() -> view(R.id.edt_bar_name) != null && text(R.id.edt_bar_name).equals(box.barName));
        type(R.id.edt_mac_server, "00:1A:2B:3C:4D:99");
        type(R.id.edt_bar_name, "Karaoke Sao Mai");
        type(R.id.edt_room_name, "VIP 2");
        tap(R.id.btn_save);
        waitForToast(R.string.save_success);
        assertEquals("00:1A:2B:3C:4D:99", box.macServer);
        assertEquals("Karaoke Sao Mai", box.barName);
        assertEquals("VIP 2", box.roomName);
    }

    /**
     * box.received holds whole command strings, so this waits for the scan command "34:" with
     * nothing after the colon.
     */
    @Test
    public void theLanServerScanSendsItsCommand() throws Exception {
        login();
        tap(R.id.ll_setting_lan_server);
        tap(R.id.btn_scan);
        waitFor(() -> box.received.contains("34:"));
    }

    /**
     * The password "0000" and LAN download on are read; saving stores 5678 and LAN off on the box,
     * and the online music flag on the phone.
     */
    @Test
    public void musicStoreSettingsAreReadFromTheBoxAndSaved() throws Exception {
        login();
        tap(R.id.btn_update_song);
        waitFor(() -> text(R.id.edt_pass).equals("0000"));
        assertTrue(view(R.id.imb_download_via_lan).isSelected());
        type(R.id.edt_pass, "5678");
        tap(R.id.imb_download_via_lan);
        tap(R.id.btn_online_music);
        tap(R.id.btn_save);
        waitForToast(R.string.save_config_success);
        assertEquals("5678", box.musicStorePassword);
        assertEquals(0, box.downloadViaLan);
        // Compared with the button's own state after the tap, since its starting state is not
        // fixed here.
        assertEquals(view(R.id.btn_online_music).isSelected() ? 1 : 0, App.getInstance().getOnlineMusic());
    }

    /**
     * The search toggle is saved with a save_success toast; choosing English stores "en" in App,
     * finishes the admin screen and starts LoadingActivity.
     */
    @Test
    public void onlineAndLanguageSettingsStayOnThePhone() throws Exception {
        login();
        tap(R.id.ll_setting_online);
        tap(R.id.btn_enable_search_song_by_karaoke_box);
        assertTrue(view(R.id.btn_enable_search_song_by_karaoke_box).isSelected());
        tap(R.id.btn_save);
        waitForToast(R.string.save_success);

        tap(R.id.btn_general_back);
        tap(R.id.ll_languages);
        tap(R.id.ll_lang_en);
        tap(R.id.btn_save);
        waitFor(admin::isFinishing);
        assertEquals("en", App.getInstance().getLanguage());
        assertEquals(LoadingActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Adds a local song to autoplay from a search of the song book and deletes it from the
     * selected list, pausing and scrolling the screen at moments when its lists are being read.
     */
    @Test
    public void autoplaySongsAreAddedAndDeleted() throws Exception {
        installSongBook();
        SongBook.Song song = SongBook.SONGS.stream().filter(s -> s.local == 1).findFirst().get();
        login();
        tap(R.id.btn_autoplay);
        // row waits until the song is listed, so the first page has loaded before the pause.
        row(song);
        // back to the screen, the top list is scrolled before its first page is read again
        adminScreen.pause().resume();
        scroll(view(R.id.listview));

        // the whole song book, then a search, scrolled while it is read
        view(R.id.edt_search).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Typing "x" and then clearing it changes the search text to empty, which loads the whole
        // song book.
        type(R.id.edt_search, "x");
        type(R.id.edt_search, "");
        // The extra row is the list's footer, which the delete checks below also count.
        waitFor(() -> ((ListView) view(R.id.listview)).getCount() == SongBook.SONGS.size() + 1);
        type(R.id.edt_search, song.name);
        // A real one-second sleep lets the search start reading before the scroll begins.
        Thread.sleep(1000);
        scroll(view(R.id.listview));
        row(song).findViewById(R.id.btn_add_song_to_autoplay).performClick();
        waitForToast(R.string.set_save_autoplay_success);
        assertEquals(Arrays.asList(song.id), box.autoplay);

        tap(R.id.btn_selected_autoplay);
        row(song).findViewById(R.id.btn_menu).performClick();
        // With its only entry deleted, the list holds nothing but its footer.
        waitFor(() -> box.autoplay.isEmpty() && ((ListView) view(R.id.listview)).getCount() == ((ListView) view(R.id.listview)).getFooterViewsCount());
    }

    /**
     * Every local song starts on the box's autoplay list; the book's first song is deleted from
     * the selected list while the list is scrolled, and the shown list must then drop it and match
     * the box's count.
     */
    @Test
    public void theAutoplayListIsReadAgainAfterADelete() throws Exception {
        installSongBook();
        SongBook.SONGS.stream().filter(s -> s.local == 1).forEach(s -> box.autoplay.add(s.id));
        SongBook.Song song = SongBook.SONGS.get(0);
        login();
        tap(R.id.btn_autoplay);
        tap(R.id.btn_selected_autoplay);
        row(song).findViewById(R.id.btn_menu).performClick();
        // the box's new list is read while the shown one is scrolled
        for (int i = 0; i < 200 && box.autoplay.contains(song.id); i++) Thread.sleep(50);
        // The loop above waits at most 200 × 50 ms, that is 10 s, for the box to drop the id, and
        // fails nothing itself; the checks below do.
        Thread.sleep(1000);
        scroll(view(R.id.listview));
        waitFor(() -> rowIndex((ListView) view(R.id.listview), song) < 0);
        assertEquals(box.autoplay.size(), ((ListView) view(R.id.listview)).getCount() - 1);
    }

    /**
     * Each action needs its confirm dialog answered before the box records its command: Wi-Fi
     * restart "53:", box restart "50:", power off "51:", fix HDD "38:", and a song delete "40:"
     * with its id, "40:12" for id 12.
     */
    @Test
    public void restartPowerOffFixHddAndDeleteASongSendTheirCommands() throws Exception {
        installSongBook();
        SongBook.Song song = SongBook.SONGS.stream().filter(s -> s.local == 1).findFirst().get();
        login();
        tap(R.id.ll_setting_restart);
        // The restart entry opens a list; item 1 is the Wi-Fi restart and item 2 the box restart.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answer(string(R.string.dialog_comfirm_restart_wifi));
        waitFor(() -> box.received.contains("53:"));
        tap(R.id.ll_setting_restart);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        answer(string(R.string.dialog_comfirm_restart_karaoke_box));
        waitFor(() -> box.received.contains("50:"));
        tap(R.id.ll_setting_poweroff);
        answer(string(R.string.dialog_comfirm_poweroff));
        waitFor(() -> box.received.contains("51:"));
        tap(R.id.ll_fix_hdd);
        answer(string(R.string.confirm_fix_hdd));
        waitFor(() -> box.received.contains("38:"));

        tap(R.id.btn_autoplay);
        row(song).findViewById(R.id.btn_delete_song).performClick();
        answer(string(R.string.dialog_confirm_delete_song_on_hdd));
        waitFor(() -> box.received.contains("40:" + song.id));
    }

    /**
     * The box's song book grows from 10 to 15 songs; after the HDD scan and again after the cloud
     * update, the phone's song book must hold the same count.
     */
    @Test
    public void theHddScanAndTheCloudUpdateEndInASongBookSync() throws Exception {
        // Gives the cache directory 100000 total, free and available blocks in the shadow file
        // system, so a free-space check there passes.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 100000, 100000, 100000);
        installSongBook();
        box.setSongBook(SongBook.SONGS.subList(0, 10));
        login();
        tap(R.id.btn_update_song);
        waitFor(() -> text(R.id.edt_pass).equals(box.musicStorePassword));
        tap(R.id.btn_scan_hdd);
        answer(string(R.string.scan_hdd_warning));
        answer(string(R.string.scan_hdd_success));
        waitFor(() -> songBookSize() == 10);

        box.setSongBook(SongBook.SONGS.subList(0, 15));
        tap(R.id.btn_update_from_cloud);
        answer(string(R.string.are_you_sure_update_cloud));
        answer(string(R.string.stop_update_cloud));
        answer(string(R.string.ask_sync_db));
        waitFor(() -> songBookSize() == 15);
    }

    /**
     * The download results state row counts: the song one equal to the box's song book size, the
     * user one 0.
     */
    @Test
    public void theUsbUpdateAndTheDatabaseDownloadsShowTheBoxProgress() throws Exception {
        login();
        tap(R.id.btn_update_song);
        waitFor(() -> text(R.id.edt_pass).equals(box.musicStorePassword));
        tap(R.id.btn_update_from_usb);
        answer(string(R.string.ask_update_usb));
        answer(string(R.string.stop_update_usb));
        // Checked without waiting: the command must have reached the box by the time the stop
        // dialog is answered.
        assertTrue(box.received.contains("63:"));

        tap(R.id.btn_download_db);
        answer(string(R.string.admin_download_db_warning));
        answer("Downloaded the song database: " + box.getSongBook().size() + " rows");
        tap(R.id.btn_download_user_db);
        answer(string(R.string.admin_download_user_db_warning));
        answer("Downloaded the user database: 0 rows");
    }

    /**
     * The box reports three networks and is on HoaMai-Office; a wrong password for the third shows
     * error_mess, and the right one moves the status to Neighbour, marks that network connected on
     * the box and labels its row connected.
     */
    @Test
    public void theWifiListShowsTheBoxNetworksAndAConnectReachesIt() throws Exception {
        login();
        tap(R.id.btn_wifi);
        waitFor(() -> view(R.id.lv_wifi) != null);
        ListView list = (ListView) view(R.id.lv_wifi);
        waitFor(() -> list.getAdapter().getCount() == 3 && text(R.id.tv_wifi_status).endsWith(": HoaMai-Office"));
        // A null convertView makes the adapter build a new row from its data at this moment.
        View neighbour = list.getAdapter().getView(2, null, list);
        assertEquals("3. Neighbour", ((TextView) neighbour.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(string(R.string.wifi_state_secure), ((TextView) neighbour.findViewById(R.id.tv_security)).getText().toString());

        neighbour.performClick();
        typeInDialog("wrong-pass");
        waitForToast(R.string.error_mess);
        neighbour.performClick();
        typeInDialog("secret99");
        waitFor(() -> text(R.id.tv_wifi_status).endsWith(": Neighbour"));
        assertEquals(1, box.wifiNetworks.get(2).connected);
        View connected = list.getAdapter().getView(2, null, list);
        assertEquals(string(R.string.wifi_state_connected), ((TextView) connected.findViewById(R.id.tv_security)).getText().toString());
    }

    /**
     * The box starts logged in; the activation form saves the phone and shows the account with
     * balance 100. Logging out reaches the box, a wrong password shows the box's error text as a
     * toast, and the right one shows the account's master name.
     */
    @Test
    public void theCloudAccountIsActivatedLoggedOutAndLoggedIn() throws Exception {
        box.cloudLoggedIn = true;
        login();
        tap(R.id.ll_ocloud);
        type(R.id.edt_name, "Hoa Mai");
        type(R.id.edt_address, "1 Le Loi");
        type(R.id.edt_phone, "0901234567");
        tap(R.id.btn_ok);
        waitFor(() -> view(R.id.tv_balance) != null && text(R.id.tv_name).equals("Hoa Mai"));
        assertEquals("100", text(R.id.tv_balance));
        assertEquals("0901234567", box.cloudPhone);

        tap(R.id.btn_logout_cloud);
        type(R.id.edt_account, box.cloudAccount);
        // Checked after type has waited for the account field, so by then the logout must have
        // reached the box.
        assertFalse(box.cloudLoggedIn);
        type(R.id.edt_password, "wrong");
        tap(R.id.btn_ok);
        waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.edt_password, box.cloudPassword);
        tap(R.id.btn_ok);
        waitFor(() -> view(R.id.tv_master_name) != null && text(R.id.tv_master_name).equals(box.cloudAccount));
    }

    /**
     * Version and MAC come from the box, and a command starting "66:2|" was sent. The debug tab
     * refuses "1111" and opens only with Constant.PASSWORD_DEBUG; saving auto-run with an empty
     * time closes the screen and stores auto-run on with time 0.
     */
    @Test
    public void systemInfoComesFromTheBoxAndTheDebugTabNeedsItsPassword() throws Exception {
        login();
        tap(R.id.ll_setting_info);
        waitFor(() -> text(R.id.tv_version).equals("1.0.66 (66)"));
        assertEquals(box.boxMac, text(R.id.tv_mac));
        assertTrue(box.received.stream().anyMatch(r -> r.startsWith("66:2|")));

        tap(R.id.btn_debug);
        typeInDialog("1111");
        waitForToast(R.string.login_error);
        assertNull(view(R.id.btn_auto_run));
        typeInDialog(Constant.PASSWORD_DEBUG);
        waitFor(() -> view(R.id.btn_auto_run) != null);

        // auto-run saved with the time left empty
        tap(R.id.btn_auto_run);
        tap(R.id.btn_save);
        Constant.TEST_AUTO_RUN = false;
        waitFor(admin::isFinishing);
        assertTrue(App.getInstance().getInternalConfig().isAutoRun());
        assertEquals(0, App.getInstance().getAutorunTime());
    }

    /**
     * A confirmed update sends "50:", the same command as the box restart.
     */
    @Test
    public void aBoxSoftwareUpdateEndsInARestart() throws Exception {
        login();
        tap(R.id.ll_setting_info);
        tap(R.id.btn_update);
        answer(string(R.string.mess_update_software_warning));
        answer(string(R.string.update_software_success));
        waitFor(() -> box.received.contains("50:"));
    }

    /**
     * Passes if showProgressBar(true) on a new grid returns without throwing.
     */
    @Test
    public void theSongGridsHaveNoProgressBarToShow() {
        new EndlessGridView(RuntimeEnvironment.getApplication()).showProgressBar(true);
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** SystemAdminActivity as the main screen's settings button opens it. */
    private void openSystemAdmin() throws Exception {
        MainActivity main = startConnectedMain();
        main.findViewById(R.id.btn_admin).performClick();
        // Built from the intent main recorded, so SystemAdminActivity gets the extras that tap
        // passed.
        system = Robolectric.buildActivity(SystemAdminActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Opens the admin login and types the password; the box answers it. */
    private void typeAdminPassword(String password) {
        system.findViewById(R.id.ll_setting_okara).performClick();
        typeInDialog(password);
    }

    /** Logs in through SystemAdminActivity and opens the AdminControlActivity it starts. */
    private void login() throws Exception {
        openSystemAdmin();
        typeAdminPassword(box.adminPassword);
        waitFor(() -> shadowOf(system).peekNextStartedActivity() != null);
        // getNextStartedActivity pops the intent that peek saw; setup runs the screen's start-up
        // lifecycle.
        adminScreen = Robolectric.buildActivity(AdminControlActivity.class, shadowOf(system).getNextStartedActivity()).setup();
        admin = adminScreen.get();
    }

    /** The row of a song in the admin song list shown, once it is there. */
    private View row(SongBook.Song song) throws Exception {
        // Checks view first, as the list exists only once its screen is open.
        waitFor(() -> view(R.id.listview) != null && rowIndex((ListView) view(R.id.listview), song) >= 0);
        ListView list = (ListView) view(R.id.listview);
        return list.getAdapter().getView(rowIndex(list, song), null, list);
    }

    private static int rowIndex(ListView list, SongBook.Song song) {
        // Returns -1 when there is no adapter or no row's txt_title equals the song's name; rows
        // without a title, such as a footer, are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.txt_title);
            if (title != null && title.getText().toString().equals(song.name)) return i;
        }
        return -1;
    }

    /** A finger drags the list up to its end and down to its top, before the main looper runs anything else. */
    private static void scroll(View list) {
        // x is the middle of the list; strokes run between 10 px from the top and 10 px from the
        // bottom.
        float x = list.getWidth() / 2f, bottom = list.getHeight() - 10;
        for (int stroke = 0; stroke < 8; stroke++) {
            // Each stroke starts 1000 ms later in event time, after the previous stroke's UP at
            // 500 ms.
            long time = SystemClock.uptimeMillis() + stroke * 1000;
            // Strokes 0 to 3 drag up toward the list's end, 4 to 7 drag back toward its top.
            float from = stroke < 4 ? bottom : 10, to = stroke < 4 ? 10 : bottom;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
            // Twenty moves 20 ms apart, each 1/20 of the way: on a 500 px list the stroke starts
            // at 490 and the tenth move lands at 490 + (10 - 490) × 10 / 20 = 250.
            for (int i = 1; i <= 20; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 20, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, x, to, 0));
        }
    }

    /** Types into the password dialog just opened and presses OK. */
    private static void typeInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_password)).setText(text);
        dialog.findViewById(R.id.btn_alert_dialog_ok).performClick();
    }

    private static int songBookSize() {
        return new DbConnectionSongBook(RuntimeEnvironment.getApplication()).countSong();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps a view of the admin screen once it is there. */
    private void tap(int id) throws Exception {
        // Waits first, since a view of a screen just opened may not exist yet.
        waitFor(() -> admin.findViewById(id) != null);
        admin.findViewById(id).performClick();
    }

    private View view(int id) {
        return admin.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) admin.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) throws Exception {
        waitFor(() -> admin.findViewById(id) != null);
        ((EditText) admin.findViewById(id)).setText(text);
    }

    /** Presses OK on the shown dialog that says the given text. */
    private void answer(String message) throws Exception {
        waitFor(() -> shownDialog(message) != null);
        shownDialog(message).findViewById(R.id.btn_alert_dialog_ok).performClick();
    }

    private static Dialog shownDialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in getShownDialogs, so only showing ones are matched;
            // otherwise an old dialog with the same text could be pressed again.
            View label = dialog.isShowing() ? dialog.findViewById(R.id.lbl_alert_dialog_text) : null;
            if (label != null && ((TextView) label).getText().toString().equals(message)) return dialog;
        }
        return null;
    }

    private static void waitForToast(int message) throws Exception {
        waitFor(() -> string(message).equals(ShadowToast.getTextOfLatestToast()));
    }
}
