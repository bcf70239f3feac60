/*
 * Builds its list in the doOnCreate hook of BaseActivity, so it inherits that class's EventBus
 * registration and its finish on app kill. Tapping a row starts the launch intent of that app's
 * package, and the back button closes the screen.
 */
package vn.os.remotehd.v2.dieukhien;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.adapter.ListAppAdapter;
import vn.os.remotehd.v2.manager.AppManager;
import vn.os.remotehd.v2.model.PInfo;

/**
 * Lists the launchable apps gathered by AppManager at start and launches the one tapped.
 */
public class AppListingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_app_listing);
        findViewById(R.id.btn_back).setOnClickListener(this);

        ListAppAdapter adapter = new ListAppAdapter(this, R.layout.item_app_adapter,
                AppManager.getInstance().getListApps());
        adapter.setOnAppClickListener(new ListAppAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(PInfo app) {
                launchApp(app);
            }
        });
        ((ListView) findViewById(R.id.lv_apps)).setAdapter(adapter);
    }

    private void launchApp(PInfo app) {
        // Asks the package manager for the launcher intent of the PInfo's package name and starts
        // it.
        startActivity(getPackageManager().getLaunchIntentForPackage(app.getPname()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
