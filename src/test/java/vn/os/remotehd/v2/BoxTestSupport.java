package vn.os.remotehd.v2;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import vn.os.remotehd.v2.api.ApiManager;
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

/**
 * Each test gets a fresh box stand-in on this machine's loopback and the app's state reset. The
 * outside servers the app names stay out of reach: its API requests go to a port of this machine
 * where nothing listens (a test may point them at a stand-in), and images resolve every host here.
 */
public abstract class BoxTestSupport {
    /**
     * Names of private SocketManager fields read by reflection; renaming one of them makes
     * getDeclaredField throw and fails every test here.
     */
    private static final String[] SOCKET_WORKERS = {"receiveSocket", "sendSocket", "processReceiveSocket"};
    protected KaraokeBoxStub box;

    @Before
    public void startBox() throws Exception {
        // The app's singletons hold the Application they first saw; each test has a new one.
        forget(DataStore.class, "instance");
        forget(SyncDb.class, "instance");
        // The event bus too: an event posted to the main thread as the last test ended was wiped
        // with that test's main looper, and would leave the old bus waiting for it for good.
        forget(EventBus.class, "defaultInstance");
        DataStore.init(RuntimeEnvironment.getApplication());
        // Port 9 here stands for a port with no listener, so API requests fail to connect unless a
        // test points host elsewhere.
        ApiManager.host = "127.0.0.1:9";
        OkHttpClient client = new OkHttpClient();
        // Every host name resolves to loopback, so image downloads never leave this machine.
        client.setDns(host -> Collections.singletonList(InetAddress.getByName("127.0.0.1")));
        setPicasso(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new OkHttpDownloader(client)).build());
        box = new KaraokeBoxStub();
        box.start();
        // the Global state a new process starts with: each field as a fresh load of the class has it
        try (URLClassLoader loader = new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL()}, null)) {
            Class<?> fresh = loader.loadClass(Global.class.getName());
            // Only public fields are copied. Each must be static and not final, or set throws. A
            // field whose type is an app class would get an instance of the other loader's class,
            // which set rejects.
            for (Field field : Global.class.getFields()) field.set(null, fresh.getField(field.getName()).get(null));
        }
        // Each test starts as a returning user; a test wanting the first-run flow sets 1 itself.
        App.getInstance().setIsFirstTimeOpenApp(0);
    }

    @After
    public void stopBox() throws Exception {
        // The socket's threads end before the next test: a connect under way may open a socket and
        // start new threads after the first close, so it is waited for and they are closed too.
        SocketManager sockets = SocketManager.getInstance();
        // Read before the first close: the connect thread may still be running, and the workers it
        // starts are not yet in their fields.
        List<Thread> opening = socketThreads(sockets, "openSocket");
        List<Thread> workers = socketThreads(sockets, SOCKET_WORKERS);
        sockets.closeSocket();
        for (Thread thread : opening) thread.join(10000);
        // Re-read after the connect thread has had its chance to finish, so workers it started
        // late are closed by the second close.
        workers.addAll(socketThreads(sockets, SOCKET_WORKERS));
        sockets.closeSocket();
        // A join that times out after 10 s does not fail the test; a thread still alive may carry
        // into the next one.
        for (Thread thread : workers) thread.join(10000);
        box.stop();
        ApiManager.host = null;
        setPicasso(null);
    }

    private static void setPicasso(Picasso picasso) throws Exception {
        // Picasso keeps its shared instance in this private static field; with() would otherwise
        // keep the previous test's one.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, picasso);
    }

    private static List<Thread> socketThreads(SocketManager sockets, String... names) throws Exception {
        List<Thread> threads = new ArrayList<>();
        for (String name : names) {
            Field field = SocketManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // A null field means that thread was never started and is skipped.
            if (field.get(sockets) != null) threads.add((Thread) field.get(sockets));
        }
        return threads;
    }

    private static void forget(Class<?> singleton, String field) throws Exception {
        // The field must be declared by that exact class, or this throws NoSuchFieldException.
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
        return startConnectedController().get();
    }

    protected ActivityController<MainActivity> startConnectedController() throws Exception {
        App.getInstance().setIp("127.0.0.1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The version check ensures the app reached the box now running, including one replaced by
        // restartBox.
        waitFor(() -> Global.isConnectKaraBox && Global.versionCodeKaraBox == box.getVersionCode());
        return controller;
    }

    /** The box stand-in in place of the running one, as a box of that software version. */
    protected void restartBox(int versionCode) throws Exception {
        box.stop();
        box = new KaraokeBoxStub(versionCode);
        box.start();
    }

    protected static void openTab(MainActivity main, String tag) {
        main.findViewById(R.id.ll_tabs).findViewWithTag(tag).performClick();
    }

    protected static void search(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.edt_search)).setText(text);
        main.findViewById(R.id.btn_search).performClick();
    }

    protected static String text(MainActivity main, int id) {
        View view = content(main).findViewById(id);
        if (view == null) view = main.findViewById(id);
        // Gives "" when no view has the id; a view that is not a TextView throws
        // ClassCastException.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    protected static View content(MainActivity main) {
        return main.findViewById(R.id.fl_content);
    }

    /** A song name as the lists compare it: lower case, without the queue position before it. */
    protected static String lower(String name) {
        // Only one leading "digits - " is removed, and ROOT keeps lowercasing independent of the
        // default locale: "12 - Hello" gives "hello".
        return name.replaceFirst("^\\d+ - ", "").toLowerCase(java.util.Locale.ROOT);
    }

    protected static List<String> lower(List<String> names) {
        List<String> lowered = new ArrayList<>();
        for (String name : names) lowered.add(lower(name));
        return lowered;
    }

    /** The song names in the rows of the screen shown, as {@link #lower} gives them. */
    protected static List<String> shownSongs(MainActivity main) {
        List<String> names = new ArrayList<>();
        int[] rows = {R.id.tv_song_name_1, R.id.tv_song_name_2, R.id.tv_song_name_3, R.id.tv_song_name_4, R.id.tv_song_name_5, R.id.tv_song_name_6};
        collect(content(main), rows, names);
        return names;
    }

    protected static void collect(View view, int[] rows, List<String> names) {
        for (int row : rows) {
            // Rows that are hidden or empty are left out; names come in depth-first view order,
            // which the tests compare as a list.
            if (view.getId() == row && view.isShown() && ((TextView) view).length() > 0) {
                names.add(lower(((TextView) view).getText().toString()));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows, names);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, for up to 60 s of real time; the box and the
     * socket work on threads of their own.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, while each round moves the looper's clock 50 ms.
        long deadline = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            // Gives the box and socket threads real time to work between rounds.
            Thread.sleep(50);
        }
        // One last check, so a condition met during the final round still passes.
        assertTrue("timed out", condition.call());
    }
}
