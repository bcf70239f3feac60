package vn.os.remotehd.v2;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.manager.SyncDb;
import vn.os.remotehd.v2.sm.libs.DataStore;
import vn.os.remotehd.v2.stub.KaraokeBoxStub;
import vn.os.remotehd.v2.stub.SongBook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each test gets a fresh box stand-in on this machine's loopback and the app's state reset. */
public abstract class BoxTestSupport {
    protected KaraokeBoxStub box;

    @Before
    public void startBox() throws Exception {
        // The app's singletons hold the Application they first saw; each test has a new one.
        forget(DataStore.class, "instance");
        forget(SyncDb.class, "instance");
        DataStore.init(RuntimeEnvironment.getApplication());
        box = new KaraokeBoxStub();
        box.start();
        Global.isConnectKaraBox = false;
        App.getInstance().setIsFirstTimeOpenApp(0);
    }

    @After
    public void stopBox() {
        SocketManager.getInstance().closeSocket();
        box.stop();
    }

    private static void forget(Class<?> singleton, String field) throws Exception {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The stand-in's song book where the app's sync leaves it, as after an earlier first run. */
    protected static void installSongBook() throws Exception {
        SongBook.build(new File(RuntimeEnvironment.getApplication().getCacheDir(), "songbook.db"), SongBook.SONGS);
    }

    /** MainActivity as a returning user opens it: the box address is stored, and it connects. */
    protected MainActivity startConnectedMain() throws Exception {
        App.getInstance().setIp("127.0.0.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> Global.isConnectKaraBox && Global.versionCodeKaraBox == box.getVersionCode());
        return main;
    }

    /** Runs the main looper until the condition holds; the box and the socket work on threads of their own. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }
}
