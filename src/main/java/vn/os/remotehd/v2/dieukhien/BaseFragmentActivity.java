package vn.os.remotehd.v2.dieukhien;

import android.support.v7.app.AppCompatActivity;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.os.remotehd.v2.event.AppKilledEvent;

/**
 * Base of the activities that host support fragments: subclasses build their screen in doOnCreate and check isLive
 * before touching it from a callback.
 */
public class BaseFragmentActivity extends AppCompatActivity {
    protected boolean isLive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before doOnCreate so that work started there already sees the screen as live.
        isLive = true;
        // Registered before doOnCreate, so an AppKilledEvent posted meanwhile still closes the
        // screen.
        EventBus.getDefault().register(this);
        doOnCreate(savedInstanceState);
    }

    protected void doOnCreate(Bundle savedInstanceState) {
    }

    protected void onAppKilled() {
    }

    /**
     * Delivered on the main thread, so onAppKilled may touch views before finish runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppKilledEvent(AppKilledEvent event) {
        onAppKilled();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so callbacks arriving during teardown leave the views alone.
        isLive = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
