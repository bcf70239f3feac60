/*
 * Robolectric tests of app start-up, of a truncated internal config file and of
 * Vietnamese-to-ASCII conversion. The start-up test seeds copies of the asset databases through
 * appDatabase and closes them. It then builds LoadingActivity and polls for the activity it starts
 * next. Finally it checks the counts and favourites left in Global and opens MainActivity with
 * that intent.
 */
package vn.os.remotehd.v2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.dieukhien.LoadingActivity;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.manager.InternalConfigManager;
import vn.os.remotehd.v2.sm.libs.StringHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends BoxTestSupport {

    @Test
    public void startReadsSongBookAndFavouritesThenOpensMain() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The assertions below expect exactly these two songs and one singer, and song 50002 as
        // the only favourite.
        SQLiteDatabase data = appDatabase(ctx, "data.db");
        data.execSQL("INSERT INTO singers (id, name, name_alias, gender, location_id, has_pic) VALUES (7, 'Mỹ Tâm', 'MY TAM', 3, 84, 1)");
        data.execSQL("INSERT INTO songs (id, name, name_alias, singer_id) VALUES (50001, 'Hà Nội', 'HA NOI', 7), (50002, 'Biển', 'BIEN', 7)");
        data.close();
        SQLiteDatabase user = appDatabase(ctx, "user.db");
        user.execSQL("INSERT INTO FavoriteSongs VALUES (50002, 'Biển', 'Mỹ Tâm')");
        user.close();

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = null;
        // Polls up to 100 rounds 50 ms apart, about five seconds in all. The sleep lets work off
        // the main thread progress, and idling the main looper then runs whatever was posted to
        // it.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(loading).getNextStartedActivity();
        }

        // If no activity was started within the limit, next is still null and the test fails here.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, Global.dbSongCount);
        assertEquals(1, Global.dbSingerCount);
        assertTrue(Global.favoriteSongs.contains(50002));
        // Uses the very intent LoadingActivity sent, so MainActivity sees whatever extras were set
        // there.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void aConfigFileCutShortLeavesTheDefaults() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        try (OutputStream out = ctx.openFileOutput("internal_config", Context.MODE_PRIVATE)) {
            // The JSON stops mid-key. The test expects isShowHddSongs to stay true even though the
            // cut-off text says false, so nothing from a partial file may be applied.
            out.write("{\"is_show_hdd_songs\":false,\"is_auto".getBytes(StandardCharsets.UTF_8));
        }
        InternalConfigManager.getInstance().init(ctx);
        assertTrue(App.getInstance().getInternalConfig().isShowHddSongs());
    }

    @Test
    public void convertVnToAsciiDropsMarksInBothCases() {
        // Case, spaces, quotes and % pass through unchanged, and Đ and đ become D and d.
        assertEquals("HA NOI MUA THU 'DA%'", StringHelper.convertVnToAscii("HÀ NỘI MÙA THU 'ĐÁ%'"));
        assertEquals("ha noi mua thu 'da%'", StringHelper.convertVnToAscii("hà nội mùa thu 'đá%'"));
    }

    /** The app's own copy of an asset database, made the way the app makes it on first use. */
    private static SQLiteDatabase appDatabase(Context ctx, String name) throws Exception {
        File file = ctx.getDatabasePath(name);
        // The database folder may not exist yet in a fresh sandbox, and the copy would fail
        // without it.
        file.getParentFile().mkdirs();
        try (InputStream in = ctx.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        // Opened read-write so the test can insert rows; the caller closes it before any activity
        // runs.
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }
}
