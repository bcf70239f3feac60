/*
 * Application subclass kept as a static singleton that holds the remote's connection and
 * preference values (box IP, name, MAC, location, tablet IP, network code, language, autorun time,
 * online-music flag) in fields backed by DataStore keys. Most getters read DataStore only when the
 * field looks unset, and setters write through to DataStore, so each field acts as a cache of its
 * stored value. onCreate initializes the shared helpers, picks the locale from the stored language
 * and fills the default search tag lists. A process lifecycle observer flips Global.isAppRunning,
 * which the online-check thread reads to decide whether to ping.
 */
package vn.os.remotehd.v2.dieukhien;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.res.Configuration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

import vn.os.remotehd.v2.manager.InternalConfig;
import vn.os.remotehd.v2.manager.InternalConfigManager;
import vn.os.remotehd.v2.model.AppConfig;
import vn.os.remotehd.v2.sm.libs.DataStore;
import vn.os.remotehd.v2.sm.libs.FontHelper;
import vn.os.remotehd.v2.sm.libs.GsonHelper;
import vn.os.remotehd.v2.sm.libs.RequestManager;
import vn.os.remotehd.v2.sm.libs.XLog;

public class App extends Application implements LifecycleObserver {
    /**
     * Flag kiểm tra lần đầu mở ứng dụng.
     */
    private int isFirstTimeOpenApp = -1;

    /**
     * Đối tượng Application.
     */
    private static App instance;

    /**
     * Đối tượng Google Analytics.
     */
    private Tracker mTracker;

    /**
     * IP của máy kara.
     */
    private String ip;

    /**
     * Tên máy karaoke.
     */
    private String karaBoxName;

    /**
     * Địa chỉ IP của máy sử dụng để điều khiển karaoke.
     */
    private String tabletIp;

    /**
     * Địa chỉ.
     */
    private String location;

    /**
     * Chuỗi dùng để định danh máy karaoke.
     */
    private String mac;

    /**
     * Trạng thái internet.
     */
    private boolean isOnline = false;

    /**
     * Zero counts as not loaded, so getAutorunTime reads DataStore again whenever the cached value
     * is 0.
     */
    private int autorunTime;

    /**
     * Cached configuration, filled lazily from the "app_config" JSON by getAppConfig.
     */
    private AppConfig appConfig;

    /**
     * Held only in memory by setInternalConfig; saveInternalConfig also writes it to file.
     */
    private InternalConfig internalConfig;

    private String networkCode;
    private String language;
    /**
     * Overwritten from DataStore on every getOnlineMusic call.
     */
    private int onlineMusic;

    /**
     * Memory only, so it resets to false when the process restarts.
     */
    private boolean inHotspotMode;

    /**
     * Called by ProcessLifecycleOwner when the whole app leaves or enters the foreground, not once
     * per activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Global.isAppRunning = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        Global.isAppRunning = true;
    }

    @Override
    public void onCreate() {
        // Set first so that getInstance returns this object for anything run later in onCreate.
        App.instance = this;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Download state kept in Global is emptied at each process start, when those collections
        // exist.
        if (null != Global.downloadedSongs) {
            Global.downloadedSongs.clear();
        }

        if (null != Global.downloadQueue) {
            Global.downloadQueue.clear();
        }

        // DataStore must be initialized before getLanguage below, which reads from it.
        RequestManager.init(getApplicationContext());
        DataStore.init(getApplicationContext());

        // init font
        FontHelper.getInstance(getApplicationContext());

        // init Internal Config
        InternalConfigManager.getInstance().init(getApplicationContext());

        //get tracker
        getDefaultTracker();

        Locale locale;
        Configuration config;
        // Only "en" selects en_US; any other stored value, including the empty default on a first
        // launch, selects vi_VN. Example: with nothing stored, getLanguage returns "" and the app
        // starts in Vietnamese.
        if (getLanguage().equals("en")) {
            locale = new Locale("en", "US");
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;
            getApplicationContext().getResources().updateConfiguration(config, null);
        } else {
            locale = new Locale("vi", "VN");
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;
            getApplicationContext().getResources().updateConfiguration(config, null);
        }

        //add default tags
        listDefaultYoutubeTags.add("karaoke");
        listDefaultYoutubeTags.add("Sơn Tùng M-Tp");
        listDefaultYoutubeTags.add("Bolero hay nhất");
        listDefaultYoutubeTags.add("Quăng tao cái boong");
        listDefaultYoutubeTags.add("Mr Siro");
        listDefaultYoutubeTags.add("Hồ Quang Hiếu");
        listDefaultYoutubeTags.add("See sing share");

        // The lists are appended to, not replaced, so they hold these defaults once per process
        // start.
        listDefaultSoundCloudTags.add("nonstop");
        listDefaultSoundCloudTags.add("edm");
        listDefaultSoundCloudTags.add("remix");
        listDefaultSoundCloudTags.add("vinahouse");

        listDefaultMixCloudTags.add("nonstop");
        listDefaultMixCloudTags.add("edm");
        listDefaultMixCloudTags.add("remix");
        listDefaultMixCloudTags.add("vinahouse");

        super.onCreate();
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Caches the config and stores it as Gson JSON under "app_config", which getAppConfig reads
     * back when the cache is empty.
     */
    public void setAppConfig(Context context, AppConfig appConfig) {
        this.appConfig = appConfig;

        Gson gson = GsonHelper.getGsonSetting();
        String jsonAppConfig = gson.toJson(appConfig);

        DataStore.getInstance()
                .saveString("app_config", jsonAppConfig)
                .commit();
    }

    public AppConfig getAppConfig(final Context context) {
        // Returns null when nothing, or an empty string, is stored under "app_config".
        if (appConfig == null) {
            Gson gson = GsonHelper.getGsonSetting();
            String jsonAppConfig = DataStore.getInstance()
                    .getString("app_config", null);

            if (jsonAppConfig != null && jsonAppConfig.length() > 0) {
                appConfig = gson.fromJson(jsonAppConfig, AppConfig.class);
            }
        }
        return appConfig;
    }

    /**
     * Lấy một Tracker để gửi dữ liệu tới Google Analytics Profile.
     *
     * @return Tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        // Synchronized so two first callers cannot create two trackers; onCreate calls it once, so
        // the send methods find mTracker already set.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Queued hits are dispatched every 1800 seconds, that is every 30 minutes.
            analytics.setLocalDispatchPeriod(1800);

            mTracker = analytics.newTracker("UA-00000000-0");
        }
        return mTracker;
    }

    /**
     * The screen name stays set on the tracker, so later hits carry it too; then one screen view
     * is sent.
     */
    public void sendSreenName(String screenName) {
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Same as the four-argument form with a value of 0.
     */
    public void sendEvent(String category, String action, String label) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(0)
                .build());
    }

    public void sendEvent(String category, String action, String label, long value) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public String getIp() {
        // Null and "" both count as not loaded, so the stored value is read with a null default.
        // Example: after setIp and then onDestroy clears the field, the next getIp returns the
        // stored address again.
        if (ip == null || ip.equals("")) {
            ip = DataStore.getInstance().getString("key_ip", null);
        }
        return ip;
    }

    public void setIp(String ip) {
        DataStore.getInstance().saveString("key_ip", ip).commit();
        this.ip = ip;
    }

    /**
     * Not an Application lifecycle callback; it clears only the cached ip, leaving the stored
     * "key_ip" in place.
     */
    public void onDestroy() {
        this.ip = null;
    }

    public void setNetworkCode(String networkCode) {
        DataStore.getInstance().saveString("network_code", networkCode).commit();
        this.networkCode = networkCode;
    }

    public String getNetworkCode() {
        if (networkCode == null || networkCode.equals("")) {
            networkCode = DataStore.getInstance().getString("network_code", null);
        }
        return networkCode;
    }

    public boolean isInHotspotMode() {
        return inHotspotMode;
    }

    public void setInHotspotMode(boolean inHotspotMode) {
        this.inHotspotMode = inHotspotMode;
    }

    public InternalConfig getInternalConfig() {
        return internalConfig;
    }

    public void setInternalConfig(InternalConfig internalConfig) {
        this.internalConfig = internalConfig;
    }

    /**
     * Unlike setInternalConfig, this also writes the config to file through InternalConfigManager.
     */
    public void saveInternalConfig(InternalConfig internalConfig) {
        this.internalConfig = internalConfig;
        InternalConfigManager.getInstance()
                .writeToFile(getApplicationContext(), internalConfig);
    }

    public int getAutorunTime() {
        if (autorunTime == 0) {
            autorunTime = DataStore.getInstance().getInt("auto_run_time");
        }
        return autorunTime;
    }

    public void setAutorunTime(int autorunTime) {
        DataStore.getInstance().saveInt("auto_run_time", autorunTime).commit();
        this.autorunTime = autorunTime;
    }

    public String getTabletIp() {
        if (tabletIp == null || tabletIp.equals("")) {
            tabletIp = DataStore.getInstance().getString("tabletIp", null);
        }
        return tabletIp;
    }

    public void setTabletIp(String tabletIp) {
        DataStore.getInstance().saveString("tabletIp", tabletIp).commit();
        this.tabletIp = tabletIp;
    }

    public String getLocation() {
        if (location == null || location.equals("")) {
            location = DataStore.getInstance().getString("location", null);
        }
        return location;
    }

    public void setLocation(String location) {
        DataStore.getInstance().saveString("location", location).commit();
        this.location = location;
    }

    public String getMac() {
        if (mac == null || mac.equals("")) {
            mac = DataStore.getInstance().getString("mac", null);
        }
        return mac;
    }

    public void setMac(String mac) {
        DataStore.getInstance().saveString("mac", mac).commit();
        this.mac = mac;
    }

    public void setIsFirstTimeOpenApp(int isFirstTimeOpenApp) {
        DataStore.getInstance().saveInt("isFirstTimeOpenApp", isFirstTimeOpenApp).commit();
        this.isFirstTimeOpenApp = isFirstTimeOpenApp;
    }

    public int getIsFirstTimeOpenApp() {
        // -1 marks not loaded; with nothing stored DataStore yields 1, so a fresh install reads as
        // a first open.
        if (isFirstTimeOpenApp == -1) {
            isFirstTimeOpenApp = DataStore.getInstance().getInt("isFirstTimeOpenApp", 1);
        }
        return isFirstTimeOpenApp;
    }

    public String getKaraBoxName() {
        if (karaBoxName == null || karaBoxName.equals("")) {
            karaBoxName = DataStore.getInstance().getString("karaBoxName", null);
        }
        return karaBoxName;
    }

    public void setKaraBoxName(String karaBoxName) {
        DataStore.getInstance().saveString("karaBoxName", karaBoxName).commit();
        this.karaBoxName = karaBoxName;
    }

    public void setLanguage(String language) {
        // onCreate picks the locale from this stored value through getLanguage.
        DataStore.getInstance().saveString("language", language);
        this.language = language;
    }

    public String getLanguage() {
        if (language == null || language.equals("")) {
            language = DataStore.getInstance().getString("language", "");
        }
        return language;
    }

    public int getOnlineMusic() {
        // Always reads DataStore, defaulting to 1, so the field is only a copy of the last read or
        // write.
        onlineMusic = DataStore.getInstance().getInt("online_music", 1);
        return onlineMusic;
    }

    public void setOnlineMusic(int onlineMusic) {
        DataStore.getInstance().saveInt("online_music", onlineMusic).commit();
        this.onlineMusic = onlineMusic;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Each call starts another thread that loops forever. While Global.isAppRunning is true it
     * runs one ping with a one-second wait and treats exit status 0 as online, then sleeps 30
     * seconds. The result is written to isOnline from that thread and read through isOnline().
     */
    public void checkOnline() {
        Thread checker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        if (Global.isAppRunning) {
                            XLog.d("App", "ping -c 1 -W 1 www.google.com");
                            Process process = Runtime.getRuntime().exec("ping -c 1 -W 1 www.google.com");
                            int val = process.waitFor();
                            isOnline = val == 0;
                            XLog.d("App", "isOnline: " + isOnline);
                        }


                        Thread.sleep(30 * 1000);
                    } catch (Exception ex) {
                        // Any failure, such as a failed exec or an interrupted wait or sleep,
                        // marks the app offline, and the loop keeps running.
                        isOnline = false;
                        XLog.d("App", "isOnline = false, error: " + ex.getLocalizedMessage());
                    }
                }
            }
        });
        checker.start();
    }

    //tags
    public ArrayList<String> listDefaultYoutubeTags = new ArrayList<>();
    /**
     * These lists are created at construction, before onCreate appends the default tags to them.
     */
    public ArrayList<String> listDefaultSoundCloudTags = new ArrayList<>();
    public ArrayList<String> listDefaultMixCloudTags = new ArrayList<>();
}
