/*
 * Robolectric tests that drive the phone-side tools from the system admin screen: the
 * installed-app list, the software update and the web portal. Each tool is reached through open(),
 * which clicks an admin tile and builds the activity from the intent it fires. The update tests
 * first run openUpdate(), which writes a build into a temporary folder, serves it from an
 * UpdateServerStub and points ApiManager.host at that server. Between tests, the DownloadManager
 * singleton is cleared and the stub server is stopped, so no download or server outlives its test.
 */
package vn.os.remotehd.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import vn.os.remotehd.v2.api.ApiManager;
import vn.os.remotehd.v2.dieukhien.AppListingActivity;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.dieukhien.SystemAdminActivity;
import vn.os.remotehd.v2.dieukhien.UpdateSoftwareActivity;
import vn.os.remotehd.v2.dieukhien.WebViewActivity;
import vn.os.remotehd.v2.manager.AppManager;
import vn.os.remotehd.v2.manager.DownloadManager;
import vn.os.remotehd.v2.stub.UpdateServerStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The phone-side tools: the app list, the app update and the web portal. */
@RunWith(RobolectricTestRunner.class)
public class PhoneToolsTest extends BoxTestSupport {
    /**
     * Holds the build file that openUpdate() serves; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder builds = new TemporaryFolder();

    /**
     * A new Application per test, which is why the DownloadManager singleton has to be cleared
     * before each one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openUpdate(); it stays null in the app-list and portal tests.
     */
    private UpdateServerStub updateServer;
    /** The screen open() opened last. */
    private ActivityController<? extends Activity> opened;

    /**
     * Runs before every test, so no DownloadManager built with an earlier test's Application is
     * reused.
     */
    @Before
    public void freshDownloads() throws Exception {
        // DownloadManager holds the Application it first saw; each test has a new one.
        Field instance = DownloadManager.class.getDeclaredField("instance");
        // The field is written by reflection, so access is opened first.
        instance.setAccessible(true);
        // The first argument is null because the field is static and has no owning object.
        instance.set(null, null);
        // Makes any free-space query on the cache directory report 100000 total, free and
        // available blocks.
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 100000, 100000);
    }

    @After
    public void stopUpdateServer() {
        // Guards the tests that never opened an update screen.
        if (updateServer != null) updateServer.stop();
    }

    @Test
    public void appListShowsAnInstalledAppAndATapLaunchesIt() throws Exception {
        // Registering a package, its activity and a MAIN/LAUNCHER filter lets the shadow package
        // manager report Notes as a launchable app.
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.NotesActivity");
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = notes.getPackageName();
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = notes.getPackageName();
        pkg.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(pkg);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        // This runs after the package is registered; the assertions below rely on it picking up
        // Notes.
        AppManager.getInstance().init();

        AppListingActivity list = (AppListingActivity) open(R.id.ll_app_listing);
        ListView apps = (ListView) list.findViewById(R.id.lv_apps);
        // Exactly one row is expected, so no other launchable app may be registered in this test.
        assertEquals(1, apps.getAdapter().getCount());
        View row = apps.getAdapter().getView(0, null, apps);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());

        row.performClick();
        // The tap must start the very component that was registered, both package and class.
        assertEquals(notes, shadowOf(list).getNextStartedActivity().getComponent());
    }

    @Test
    public void updateFindsANewerBuildDownloadsItAndHandsItToTheInstaller() throws Exception {
        // With versionCode 39, openUpdate() names the build 4.4.(39 - 30) = 4.4.9, the title
        // checked below.
        byte[] apk = "the 4.4.9 build".getBytes(StandardCharsets.UTF_8);
        UpdateSoftwareActivity update = openUpdate(39, apk);
        AlertDialog changeLog = ShadowAlertDialog.getLatestAlertDialog();
        // The app reports version 38 in its check; 39 is newer, so the change-log dialog appears
        // instead of the info dialog.
        assertEquals("38", updateServer.lastCheck.get("version"));
        assertEquals("4.4.9", shadowOf(changeLog).getTitle().toString());
        assertEquals("Faster song search", shadowOf(changeLog).getMessage().toString());

        changeLog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download finishes off the main thread, so the test polls until an activity start is
        // recorded.
        waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://vn.os.remotehd.v2.update.provider/update/tablet.apk", install.getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), "tablet.apk").toPath()));
        assertEquals(app.getString(R.string.sync_success), shown(update, R.id.tv_step_3));
    }

    @Test
    public void aCorruptedDownloadFailsTheChecksumAndIsNotInstalled() throws Exception {
        UpdateSoftwareActivity update = openUpdate(39, "the 4.4.9 build".getBytes(StandardCharsets.UTF_8));
        // the file on the server changes after the check gave its checksum
        Files.write(new File(builds.getRoot(), "remote.apk").toPath(), "the 4.4.9 bui1d".getBytes(StandardCharsets.UTF_8));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The step-3 text starts empty, so any text means the download has ended one way or the
        // other.
        waitFor(() -> shown(update, R.id.tv_step_3).length() > 0);
        assertEquals("ERROR: file's checksum incorrect", shown(update, R.id.tv_step_3));
        assertNull(shadowOf(update).getNextStartedActivity());
        // A file that fails the checksum must not remain where the installer would read it.
        assertFalse(new File(app.getFilesDir(), "tablet.apk").exists());
    }

    @Test
    public void leavingTheUpdateScreenStopsItsDownload() throws Exception {
        // 4 << 20 is 4 MiB of zeros, large enough that the download is still running when the
        // screen is torn down.
        openUpdate(39, new byte[4 << 20]);
        Field downloading = DownloadManager.class.getDeclaredField("isDownloading");
        downloading.setAccessible(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the screen is left as soon as the tap has started the download
        while (!downloading.getBoolean(DownloadManager.getInstance())) shadowOf(Looper.getMainLooper()).runOneTask();
        // The same pause, stop, destroy order a real exit goes through.
        opened.pause().stop().destroy();

        // The flag must drop back to false by itself once the screen is gone, and no partial
        // tablet.apk may remain.
        waitFor(() -> !downloading.getBoolean(DownloadManager.getInstance()));
        assertFalse(new File(app.getFilesDir(), "tablet.apk").exists());
    }

    @Test
    public void noNewerBuildSaysSoAndOkCloses() throws Exception {
        // The server offers version 38, the same version the app reports, so there is nothing
        // newer to download.
        UpdateSoftwareActivity update = openUpdate(38, "the 4.4.8 build".getBytes(StandardCharsets.UTF_8));
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.info), shadowOf(info).getTitle().toString());
        assertEquals("No newer version than 38", shadowOf(info).getMessage().toString());

        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK on the info dialog must finish the update screen.
        waitFor(update::isFinishing);
    }

    @Test
    public void portalOpensOnItsAddress() throws Exception {
        MainActivity main = startConnectedMain();
        main.findViewById(R.id.btn_portal).performClick();
        // The portal activity is built from the intent the main screen started, so its extras
        // reach it.
        WebViewActivity portal = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = (WebView) portal.findViewById(R.id.web_view);
        assertEquals("http://beta.pos-portal.example/", shadowOf(page).getLastLoadedUrl());
        // Both file-URL access settings must be off on the portal page.
        assertFalse(page.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    /** The update screen from its admin tile, checking with the update server stand-in, once it shows its dialog. */
    private UpdateSoftwareActivity openUpdate(int versionCode, byte[] build) throws Exception {
        // TemporaryFolder.newFile fails if the file already exists, so each test may call this at
        // most once.
        File file = builds.newFile("remote.apk");
        Files.write(file.toPath(), build);
        updateServer = new UpdateServerStub(file, versionCode, "4.4." + (versionCode - 30), "Faster song search");
        updateServer.start();
        // A static host, so every ApiManager call after this line goes to the stub server.
        ApiManager.host = updateServer.address();
        UpdateSoftwareActivity update = (UpdateSoftwareActivity) open(R.id.ll_update_app);
        // Returns only once the check has answered with either the change-log or the info dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return update;
    }

    /** The screen a tile of the system admin screen opens. */
    private Activity open(int tile) throws Exception {
        // Clicking a tile only records the started intent; the target activity is then built from
        // that intent by its class name.
        SystemAdminActivity admin = Robolectric.buildActivity(SystemAdminActivity.class).setup().get();
        admin.findViewById(tile).performClick();
        Intent next = shadowOf(admin).getNextStartedActivity();
        // Kept in opened so a test can later drive this screen's lifecycle.
        opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        return opened.get();
    }

    /**
     * Reads the current text of a TextView by id as a plain String.
     */
    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
