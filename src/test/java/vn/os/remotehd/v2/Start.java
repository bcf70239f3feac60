package vn.os.remotehd.v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.dieukhien.LoadingActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app in Robolectric, its host, from LoadingActivity on to
 * the screen it opens, with the karaoke box stand-in on this machine's loopback at the box address
 * the app has stored, as a returning user's would be. The first connection takes the song book from
 * the box. Pictures of the main screen, portrait and landscape, go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends BoxTestSupport {

    @Before
    public void returningUser() {
        // The box address a returning user would have stored, here the loopback.
        App.getInstance().setIp("127.0.0.1");
        // Set to 1 so the first-run dialog appears; it becomes 0 once the song book has been
        // taken.
        App.getInstance().setIsFirstTimeOpenApp(1);
        // Gives the cache directory 100000 blocks of room for the song book.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 100000, 100000, 100000);
    }

    @Test
    public void portrait() throws Exception {
        // Set before start() so the screens are built for this size and orientation.
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-port");
        shoot(start(), "main-portrait");
    }

    @Test
    public void landscape() throws Exception {
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land");
        shoot(start(), "main-landscape");
    }

    static Activity start() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
        Intent next = shadowOf(loading).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Waits for the box connection and the first-run dialog together.
        waitFor(() -> Global.isConnectKaraBox && ShadowDialog.getLatestDialog() != null);
        // the first-run dialog: OK takes the song book from the box, OK again closes it
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_dialog_ok).performClick();
        waitFor(() -> App.getInstance().getIsFirstTimeOpenApp() == 0);
        // Lets the second dialog show before its OK is pressed.
        run(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_dialog_ok).performClick();
        run(2000);
        return main;
    }

    private static void run(int millis) throws InterruptedException {
        // the clock moves on too, so that frames are drawn
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    static void shoot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at the window's own size so the picture matches what is on screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so it lands under the directory the run was started from.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
