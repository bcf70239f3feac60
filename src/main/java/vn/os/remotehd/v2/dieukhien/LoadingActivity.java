/*
 * Shows a splash screen while a background task loads app data, then opens MainActivity.
 * LoadingTask initialises AppManager, caches favourite song ids and the singer and song counts in
 * Global, and chooses the box address for App. That address is the hotspot address when the tablet
 * IP contains the hotspot gateway, otherwise the saved or fixed one. The task then asks a public
 * service for the external IP. When the internal config enables auto run, findView shows a debug
 * panel filled from App settings with fixed fallbacks, and its buttons either save the edited
 * values or skip them before opening MainActivity.
 */
package vn.os.remotehd.v2.dieukhien;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.api.ApiManager;
import vn.os.remotehd.v2.api.ApiResponse;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.database.DbConnectionUserSong;
import vn.os.remotehd.v2.manager.AppManager;
import vn.os.remotehd.v2.sm.libs.XLog;
import vn.os.remotehd.v2.sm.libs.XUtil;
import vn.os.remotehd.v2.utils.IpUtils;
import vn.os.remotehd.v2.utils.SharedPreferencesUtils;
import vn.os.remotehd.v2.utils.Utils;

public class LoadingActivity extends Activity implements View.OnClickListener {

    private LoadingTask task;
    /**
     * Selects the fixed IP and code instead of the IP stored in App inside LoadingTask; every
     * assignment shown here leaves it false.
     */
    private boolean debugIpEnabled = false;

    protected static final String TAG = LoadingActivity.class.getSimpleName();
    private EditText edtIp, edtCode, edtTime;
    private TextView tvDebugLog, tvLogcatFilePath, tvIp;
    /**
     * Fallbacks for the debug panel when App holds no IP, no code, or an autorun time of 0.
     */
    String fixedIp = "192.168.1.141";
    String fixedCode = "999";
    String fixedTimeAutoRun = "500";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loading);
        // findView reads this flag to decide whether the debug panel and its buttons are shown, so
        // it must be set before findView runs.
        Constant.TEST_AUTO_RUN = App.getInstance().getInternalConfig().isAutoRun();


        findView();

        // Cleared once the panel is built, so onPostExecute sees false and opens MainActivity when
        // loading ends.
        Constant.TEST_AUTO_RUN = false;
        debugIpEnabled = false;

        XLog.d(TAG, "has network = " + XUtil.hasNetworkConnection(this) + " is online =" + Utils.isOnline(this));
        task = new LoadingTask();
        task.execute();
    }

    private void findView() {
        edtIp = (EditText)findViewById(R.id.edt_ip);
        edtCode= (EditText)findViewById(R.id.edt_code);
        edtTime= (EditText)findViewById(R.id.edt_time);
        tvDebugLog = (TextView)findViewById(R.id.tv_debug_log);
        tvLogcatFilePath = (TextView)findViewById(R.id.tv_logcat_file_path);
        tvIp = (TextView)findViewById(R.id.tv_ip);


        Button btnAutoRun = (Button)findViewById(R.id.btn_auto_run);
        btnAutoRun.setOnClickListener(this);

        Button btnGoToApp = (Button)findViewById(R.id.btn_go_to_app);
        btnGoToApp.setOnClickListener(this);

        TextView tvVersion = (TextView)findViewById(R.id.tv_version);


        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;
            tvVersion.setText("Version: " + versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        LinearLayout vwDebugIp = (LinearLayout)findViewById(R.id.vw_debug_ip);
        if(Constant.TEST_AUTO_RUN){
            vwDebugIp.setVisibility(View.VISIBLE);

            String ip = App.getInstance().getIp();
            String code = App.getInstance().getNetworkCode();
            int time = App.getInstance().getAutorunTime();

            // Null or empty values fall back; with no saved IP the field shows 192.168.1.141.
            if (ip != null && ! ip.equals("")) {
                edtIp.setText(ip);
            } else {
                edtIp.setText(fixedIp);
            }

            if (code != null && ! code.equals("")) {
                edtCode.setText(code);
            } else {
                edtCode.setText(fixedCode);
            }

            // An autorun time of 0 counts as unset, so the field shows 500.
            if (time == 0) {
                edtTime.setText(fixedTimeAutoRun);
            } else {
                edtTime.setText("" + time);
            }

            tvDebugLog.setText(SharedPreferencesUtils.getSetting(this, "debug", "log debug"));

            // Shows the external storage root as the folder for logcat output.
            File logDir = new File(Environment.getExternalStorageDirectory().getPath());
            tvLogcatFilePath.setText("Logcat file path:" + logDir.getPath());

            tvIp.setText(IpUtils.getIPAddress(true));

        } else {
            vwDebugIp.setVisibility(View.GONE);

            btnAutoRun.setVisibility(View.GONE);
            btnGoToApp.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes this screen after launching MainActivity, so Back does not return to the splash.
     */
    private void startActivity() {
        startActivity(new Intent(LoadingActivity.this, MainActivity.class));
        finish();
    }




    class LoadingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread so database counts and the network lookup do not block the
            // screen.
            AppManager.getInstance().init();
            Global.favoriteSongs = new DbConnectionUserSong(LoadingActivity.this).loadIdFavoriteSongs();
            DbConnectionSongBook songBook = new DbConnectionSongBook(LoadingActivity.this);
            Global.dbSingerCount = songBook.countSinger(null);
            Global.dbSongCount = songBook.countSong();
            // Recorded as the tablet IP before the box address is chosen.
            String ip = IpUtils.getIPAddress(true);
            App.getInstance().setTabletIp(ip);
            // tablet on the box's hotspot: talk to the fixed hotspot address
            if (ip.contains(Constant.HOTSPOT_GATEWAY)) {
                App.getInstance().setIp(Constant.HOTSPOT_IP);
                App.getInstance().setInHotspotMode(true);
            } else {
                if (debugIpEnabled) {
                    ip = fixedIp;
                    App.getInstance().setNetworkCode(fixedCode);
                } else {
                    // Keeps the box IP already stored in App and sets it again unchanged.
                    ip = App.getInstance().getIp();
                }
                App.getInstance().setIp(ip);
            }
            XLog.d("onCreate ip " + App.getInstance().getIp());
            // The lookup's answer is stored from a callback, not returned, so later code reads it
            // from Global.publicIP.
            getPublicIp();
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (Constant.TEST_AUTO_RUN == false)
                startActivity();
        }
    }

    private void getPublicIp() {
        ApiManager.get("https://api.ipify.org?format=json", new ApiManager.CompleteListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // Expects a JSON object with an "ip" string; an error response or a parse failure
                // leaves Global.publicIP unchanged.
                if (!response.isError()) {
                    XLog.d(" responseData: " + response.getData().toString());
                    try {
                        JSONObject object = new JSONObject(response.getData().toString());
                        Global.publicIP = object.getString("ip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(task != null) {
            // Cancelling makes AsyncTask skip onPostExecute, so a destroyed screen does not launch
            // MainActivity.
            task.cancel(true);
            task = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_auto_run:
                // Stores the edited fields in App before MainActivity opens, so they replace the
                // saved values.
                App.getInstance().setIp(edtIp.getText().toString());
                App.getInstance().setNetworkCode(edtCode.getText().toString());

                String timeString = edtTime.getText().toString();
                // The time field must hold a plain integer; empty or non-numeric text makes
                // Integer.parseInt throw NumberFormatException.
                int time = Integer.parseInt(timeString);
                App.getInstance().setAutorunTime(time);
                startActivity();
                //Auto run
                break;
            case R.id.btn_go_to_app:
                //Go to app
                Constant.TEST_AUTO_RUN = false;
                startActivity();
                break;
        }
    }


}
