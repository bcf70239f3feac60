/*
 * Pings the box every 3 s once an address is known. The first answer marks it connected, asks for
 * its version and may open the first-use download dialog. SocketManager's callbacks run on its own
 * thread, write the play queue, download map and USB details into Global, and post EventBus events
 * for the screens. Tabs, search buttons and fragment callbacks all go through
 * switchFragmentVertical, which builds the landscape or portrait fragment for a tag and keeps the
 * tab bar and side bars matched to the screen shown, including after Back.
 */
package vn.os.remotehd.v2.dieukhien;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import java.util.ArrayList;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dialog.DialogConfirmDisconnect;
import vn.os.remotehd.v2.dialog.DialogConnect;
import vn.os.remotehd.v2.dialog.DialogUpdateDataFirst;
import vn.os.remotehd.v2.event.ChangePlayListEvent;
import vn.os.remotehd.v2.event.CheckCodeTrueEvent;
import vn.os.remotehd.v2.event.CheckCodeWrongEvent;
import vn.os.remotehd.v2.event.ConnectedBoxKaraEvent;
import vn.os.remotehd.v2.event.DisconnectedBoxKaraEvent;
import vn.os.remotehd.v2.event.DownloadProgressChangeEvent;
import vn.os.remotehd.v2.event.ListDownloadChangeEvent;
import vn.os.remotehd.v2.event.ListDownloadedChangeEvent;
import vn.os.remotehd.v2.event.SelectSongStateChangedEvent;
import vn.os.remotehd.v2.event.SongPlayingChangedEvent;
import vn.os.remotehd.v2.event.UpdateSongNotLocalEvent;
import vn.os.remotehd.v2.fragment.CategoryBaseFragment;
import vn.os.remotehd.v2.fragment.CategoryFragment;
import vn.os.remotehd.v2.fragment.LanguageFragment;
import vn.os.remotehd.v2.fragment.NoFragment;
import vn.os.remotehd.v2.fragment.SearchSingerFragment;
import vn.os.remotehd.v2.fragment.SearchSongFragment;
import vn.os.remotehd.v2.fragment.SongsBySingerFragment;
import vn.os.remotehd.v2.listener.ISingerFragListener;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.AppConfig;
import vn.os.remotehd.v2.model.Category;
import vn.os.remotehd.v2.model.Singer;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.model.SongState;
import vn.os.remotehd.v2.utils.ToastUtils;
import vn.os.remotehd.v2.vertical.adapter.CategoryAdapter;
import vn.os.remotehd.v2.vertical.fragment.MixCloudFragment;
import vn.os.remotehd.v2.vertical.fragment.OnlineMusicFragment;
import vn.os.remotehd.v2.vertical.fragment.SingerSearchFragment;
import vn.os.remotehd.v2.vertical.fragment.SongBySingerFragment;
import vn.os.remotehd.v2.vertical.fragment.SongSearchFragment;
import vn.os.remotehd.v2.vertical.fragment.SoundCloudFragment;
import vn.os.remotehd.v2.vertical.fragment.YoutubeFragment;

/**
 * The main screen, opened by LoadingActivity once the song book and the favourites are read. It
 * keeps the connection to the karaoke box and turns what the box reports into the Global state
 * and the events the screens subscribe to. It shows the song screens by tab: the fragment/ pagers
 * in landscape, the vertical/ lists in portrait, where it also hosts the online music screens.
 */
public class MainActivity extends AppCompatActivity implements SocketManager.ISocketManagerInterface,
        ISingerFragListener, CategoryBaseFragment.ICategoryBaseListener, CategoryAdapter.OnCategoryCickListener,
        OnlineMusicFragment.OnlineMusicFragCallback, YoutubeFragment.IYoutubeFragCallBack,
        SoundCloudFragment.SoundCloudFragmentCallBack, MixCloudFragment.MixCloudFragmentCallBack {
    /**
     * Each tag names a screen in three places: the fragment tag in fl_content, the back stack
     * entry name, and the View tag of its tab button, which is how setTabSelect finds the tab.
     */
    public static final String TAG_SONGS = "tab_songs";
    public static final String TAG_NEW = "tab_new";
    public static final String TAG_TOP = "tab_top";
    public static final String TAG_GENRES = "tab_genres";
    public static final String TAG_LANGUAGES = "tab_languages";
    public static final String TAG_CATEGORIES = "tab_categories";
    public static final String TAG_SINGERS = "tab_singers";
    public static final String TAG_USB = "tab_usb";
    public static final String TAG_SELECTED = "tab_selected";
    public static final String TAG_DOWNLOADING = "tab_downloading";
    public static final String TAG_RECENT = "tab_recent";
    public static final String TAG_ONLINE_MUSIC = "tab_online_music";
    public static final String TAG_YOUTUBE = "tab_youtube";
    public static final String TAG_SOUND_CLOUD = "tab_sound_cloud";
    public static final String TAG_MIX_CLOUD = "tab_mix_cloud";
    public static final String TAG_SEARCH_SONG = "tab_search_song";
    public static final String TAG_SEARCH_SINGER = "tab_search_singer";
    public static final String TAG_SONGS_BY_SINGER = "tab_songs_by_singer";
    public static final String TAG_SONGS_BY_CATEGORY = "tab_songs_by_category";
    /** The tabs, in the order of the tab_labels arrays. */
    private static final String[] TABS_LANDSCAPE = {TAG_SONGS, TAG_NEW, TAG_TOP, TAG_GENRES, TAG_LANGUAGES,
            TAG_SINGERS, TAG_USB, TAG_SELECTED, TAG_DOWNLOADING, TAG_RECENT};
    /**
     * Portrait folds genres and languages into one categories tab and adds online music as the
     * last tab.
     */
    private static final String[] TABS_PORTRAIT = {TAG_SONGS, TAG_NEW, TAG_TOP, TAG_CATEGORIES, TAG_SINGERS,
            TAG_USB, TAG_SELECTED, TAG_DOWNLOADING, TAG_RECENT, TAG_ONLINE_MUSIC};
    /** Singer filters All, Male, Female, Band: the landscape SingerFragment's tasks, then the vertical one's. */
    private static final int[] SINGER_FILTERS_LANDSCAPE = {1, 2, 3, 4};
    private static final int[] SINGER_FILTERS_PORTRAIT = {0, 2, 3, 4};
    /** How often the box is pinged; SocketManager rebuilds the connection after 7.5 s of silence. */
    private static final int PING_PERIOD_MS = 3000;

    /**
     * Created while the activity is built on the main thread, so the ping runs on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Read once in onCreate. It picks the tab set, the singer filter values, the fragment family,
     * and whether the page buttons are wired.
     */
    private boolean isLandscape;
    private TextView tvBoxStatus, tvPage;
    private EditText edtSearch;
    private LinearLayout llTabs;
    private View llSingerFilter;
    private GridView gvCategories;
    private DialogConnect dialogConnect;
    /**
     * Non-null once the first-use dialog has been shown, so that dialog opens at most once per
     * activity.
     */
    private DialogUpdateDataFirst dialogUpdateDataFirst;

    /**
     * Reposts itself every 3 s for as long as the activity lives, even when no address is saved.
     * With an address, it reopens the socket and sends command 16 as the ping.
     */
    private final Runnable ping = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(App.getInstance().getIp())) {
                SocketManager.getInstance().openSocket();
                SocketManager.getInstance().sendRequestControlBox(MainActivity.this, (short) 16);
            }
            handler.postDelayed(this, PING_PERIOD_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        findViews();
        tvBoxStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global.isConnectKaraBox) {
                    showDialogConfirmDisconnect();
                } else {
                    showDialogConnect();
                }
            }
        });
        // Shows the stored connection state before any ping has been answered.
        showBoxStatus();

        App.getInstance().checkOnline();
        // A static hook, so this assignment replaces whatever handler a screen set before.
        SocketManager.onSelectSongStateChaned = new SocketManager.OnSelectSongStateChaned() {
            @Override
            public void onSelectSongStateChanged(int songId, int sourceType, String title, String artist, String author, String filename, int requestId) {
                // The state is whether the song is queued now; the box pushes the queue first.
                int state = Global.isQueued(sourceType, songId) ? 1 : 0;
                EventBus.getDefault().post(new SelectSongStateChangedEvent(songId, sourceType, state));
            }
        };
        // From here on, SocketManager reports to this activity through the ISocketManagerInterface
        // methods below.
        SocketManager.getInstance().setISocketManagerInterface(this);
        // The first ping runs at once instead of after a full period.
        handler.post(ping);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // After Back, the tab bar and side bars follow the fragment now in the content
                // pane, found by its tag.
                showTabOf(getSupportFragmentManager().findFragmentById(R.id.fl_content).getTag());
            }
        });
        // With no saved box address, the user is asked to connect, since nothing can be sent until
        // then.
        if (TextUtils.isEmpty(App.getInstance().getIp())) {
            showDialogConnect();
        }
        // Opens on the songs tab.
        switchFragmentVertical(TAG_SONGS, null, false);
    }

    private void findViews() {
        tvBoxStatus = (TextView) findViewById(R.id.tv_box_status);
        tvPage = (TextView) findViewById(R.id.tv_page);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        llSingerFilter = findViewById(R.id.ll_singer_filter);
        gvCategories = (GridView) findViewById(R.id.gv_categories);
        llTabs = (LinearLayout) findViewById(R.id.ll_tabs);
        // Tags and labels are paired by index, so each label array needs an entry for every tag.
        String[] tags = isLandscape ? TABS_LANDSCAPE : TABS_PORTRAIT;
        String[] labels = getResources().getStringArray(isLandscape ? R.array.tab_labels_landscape : R.array.tab_labels_portrait);
        for (int i = 0; i < tags.length; i++) {
            final String tag = tags[i];
            TextView tab = new TextView(this);
            tab.setText(labels[i]);
            tab.setTag(tag);
            tab.setPadding(24, 24, 24, 24);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFragmentVertical(tag, null, false);
                }
            });
            llTabs.addView(tab);
        }
        // Button i sends filters[i]; for example, All sends 1 in landscape and 0 in portrait. A
        // click only has an effect while a singer screen is held under TAG_SINGERS.
        final int[] filters = isLandscape ? SINGER_FILTERS_LANDSCAPE : SINGER_FILTERS_PORTRAIT;
        int[] filterButtons = {R.id.btn_singer_all, R.id.btn_singer_male, R.id.btn_singer_female, R.id.btn_singer_band};
        for (int i = 0; i < filterButtons.length; i++) {
            final int filter = filters[i];
            findViewById(filterButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_SINGERS);
                    if (fragment instanceof vn.os.remotehd.v2.fragment.SingerFragment) {
                        ((vn.os.remotehd.v2.fragment.SingerFragment) fragment).setChangeSinger(filter);
                    } else if (fragment instanceof vn.os.remotehd.v2.vertical.fragment.SingerFragment) {
                        ((vn.os.remotehd.v2.vertical.fragment.SingerFragment) fragment).setChangeSinger(filter);
                    }
                }
            });
        }
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(edtSearch.getText().toString());
            }
        });
        findViewById(R.id.btn_search_singer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchSinger(edtSearch.getText().toString());
            }
        });
        findViewById(R.id.btn_admin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SystemAdminActivity.class));
            }
        });
        findViewById(R.id.btn_portal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WebViewActivity.class));
            }
        });
        // The previous and next page buttons are wired only in landscape.
        if (isLandscape) {
            findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    turnPage(true);
                }
            });
            findViewById(R.id.btn_previous).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    turnPage(false);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting ping, which would otherwise keep running and keep holding this
        // activity.
        handler.removeCallbacks(ping);
        super.onDestroy();
    }

    private void showBoxStatus() {
        tvBoxStatus.setText(Global.isConnectKaraBox
                ? getString(R.string.connected) + ": " + App.getInstance().getIp()
                : getString(R.string.need_connect_karaoke_box));
    }

    private void showDialogConnect() {
        // The connect dialog is built once and reused, and its listener is set only at that time.
        if (dialogConnect == null) {
            dialogConnect = new DialogConnect(this);
            dialogConnect.setDialogConnectListener(new DialogConnect.DialogConnectListener() {
                @Override
                public void onClickConnectWifi() {
                    dialogConnect.dismiss();
                    startActivity(new Intent(MainActivity.this, ScanKaraokeBoxWifiActivity.class));
                }

                @Override
                public void onClickScanQrCode() {
                    // No QR code reader is part of the app.
                    ToastUtils.show(MainActivity.this, getString(R.string.error_mess));
                }
            });
        }
        // Shown again each time the status label is tapped while no box is connected.
        dialogConnect.show();
    }

    private void showDialogConfirmDisconnect() {
        DialogConfirmDisconnect dialog = new DialogConfirmDisconnect(this);
        dialog.setRouterIp(App.getInstance().getTabletIp());
        dialog.setDialogConnectListener(new DialogConfirmDisconnect.DialogConfirmDisconnectListener() {
            @Override
            public void onClickDisconnect() {
                // The address is cleared first, so the next ping tick skips reopening the socket.
                // onDisconnect is then called directly to update the label and tell the screens.
                App.getInstance().setIp("");
                SocketManager.getInstance().closeSocket();
                onDisconnect();
            }
        });
        dialog.show();
    }

    /** The box's answer to 66 carries its software version, which decides its command formats. */
    private void requestBoxVersion() {
        // Replaces any earlier handler for the system info reply.
        SocketManager.onReceiveSystemInfo = new SocketManager.OnReceiveSystemInfo() {
            @Override
            public void onReceive(String versionName, String versionCode, String releaseDate, String hdd,
                                  String mac, String dbVersion, String datetime, String timezone) {
                try {
                    // For example, " 65 " gives 65, and a reply that is not a number gives 0.
                    Global.versionCodeKaraBox = Integer.parseInt(versionCode.trim());
                } catch (NumberFormatException e) {
                    Global.versionCodeKaraBox = 0;
                }
            }
        };
        SocketManager.getInstance().sendRequestControlBox(this, (short) 66);
    }

    /** On first use the song book is taken from the box. */
    private void showDialogUpdateDataFirst() {
        // Shown only when the first-run flag is 1, and only once per activity.
        if (App.getInstance().getIsFirstTimeOpenApp() != 1 || dialogUpdateDataFirst != null) return;
        dialogUpdateDataFirst = new DialogUpdateDataFirst();
        dialogUpdateDataFirst.createDialog(this);
        dialogUpdateDataFirst.show();
    }

    /** The "current/total" page label; screens call it from socket threads too. */
    public void setTvPageText(final String text) {
        // runOnUiThread runs the update at once on the main thread and posts it from any other
        // thread. The null check covers a layout without the label.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tvPage != null) tvPage.setText(text);
            }
        });
    }

    /** Marks the tab of a screen as the one shown; a screen with no tab of its own leaves the mark. */
    public void setTabSelect(String tag) {
        // For example, TAG_SONGS_BY_SINGER has no tab, so TAG_SINGERS stays marked while a
        // singer's songs are shown.
        if (llTabs.findViewWithTag(tag) == null) return;
        for (int i = 0; i < llTabs.getChildCount(); i++) {
            View tab = llTabs.getChildAt(i);
            // Only the matching tab is highlighted, and every other tab is reset.
            tab.setBackgroundColor(tag.equals(tab.getTag()) ? Color.rgb(30, 110, 200) : Color.TRANSPARENT);
            ((TextView) tab).setTextColor(tag.equals(tab.getTag()) ? Color.WHITE : Color.rgb(34, 34, 34));
        }
    }

    /**
     * Shows the screen of a tag in the content pane, landscape or portrait as the screen stands. A
     * screen already held under the tag is shown again, unless new arguments (a singer, a
     * category) ask for a new one. A screen shown without the back stack (a tab, a search) first
     * empties it, so Back from it leaves as from any tab.
     */
    public void switchFragmentVertical(String tag, Bundle args, boolean addToBackStack) {
        // Popping inclusively with a null name drops every back stack entry.
        if (!addToBackStack) getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // With arguments the lookup is skipped, so each singer or category tapped gets a fresh
        // screen carrying its own arguments.
        Fragment fragment = args == null ? getSupportFragmentManager().findFragmentByTag(tag) : null;
        if (fragment == null) {
            fragment = isLandscape ? newLandscapeFragment(tag) : newPortraitFragment(tag);
            fragment.setArguments(args);
        }
        showTabOf(tag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, fragment, tag);
        // Back stack entries are named by tag, so Back returns to the screen beneath, and the back
        // stack listener re-marks that screen's tab.
        if (addToBackStack) transaction.addToBackStack(tag);
        transaction.commit();
        // Runs the transaction now, so callers such as search can find the new fragment by tag on
        // their very next line.
        getSupportFragmentManager().executePendingTransactions();
    }

    /** Marks the tab of the screen shown, and shows the bars of its tab: the singer filters, the portrait categories. */
    private void showTabOf(String tag) {
        setTabSelect(tag);
        llSingerFilter.setVisibility(TAG_SINGERS.equals(tag) ? View.VISIBLE : View.GONE);
        // findViewById gives null in a layout without the grid, and then the categories bar is
        // skipped.
        if (gvCategories != null) {
            gvCategories.setVisibility(TAG_CATEGORIES.equals(tag) ? View.VISIBLE : View.GONE);
            // The grid is refilled from the song book each time the categories tab is shown.
            if (TAG_CATEGORIES.equals(tag)) showCategories();
        }
    }

    private Fragment newLandscapeFragment(String tag) {
        Fragment fragment;
        switch (tag) {
            case TAG_SONGS: fragment = new vn.os.remotehd.v2.fragment.SongFragment(); break;
            case TAG_NEW: fragment = new vn.os.remotehd.v2.fragment.SongNewFragment(); break;
            case TAG_TOP: fragment = new vn.os.remotehd.v2.fragment.SongTopFragment(); break;
            case TAG_USB: fragment = new vn.os.remotehd.v2.fragment.SongUsbFragment(); break;
            case TAG_SELECTED: fragment = new vn.os.remotehd.v2.fragment.SongSelectedFragment(); break;
            case TAG_DOWNLOADING: fragment = new vn.os.remotehd.v2.fragment.SongDownloadingFragment(); break;
            case TAG_RECENT: fragment = new vn.os.remotehd.v2.fragment.SongRecentFragment(); break;
            case TAG_SEARCH_SONG: fragment = new SearchSongFragment(); break;
            case TAG_SONGS_BY_SINGER: fragment = new SongsBySingerFragment(); break;
            case TAG_SONGS_BY_CATEGORY: fragment = new vn.os.remotehd.v2.fragment.SongByCategoryFragment(); break;
            case TAG_GENRES: fragment = new CategoryFragment(); break;
            case TAG_LANGUAGES: fragment = new LanguageFragment(); break;
            case TAG_SINGERS: fragment = new vn.os.remotehd.v2.fragment.SingerFragment(); break;
            case TAG_SEARCH_SINGER: fragment = new SearchSingerFragment(); break;
            // A tag with no landscape screen, such as categories or the online screens, gets the
            // placeholder, which is returned before the wiring below.
            default: return new NoFragment();
        }
        // Each landscape screen built here gets this activity, and the category and singer screens
        // also report their clicks back to it.
        if (fragment instanceof vn.os.remotehd.v2.fragment.SongBaseFragment) {
            ((vn.os.remotehd.v2.fragment.SongBaseFragment) fragment).setMainActivity(this);
        } else if (fragment instanceof CategoryBaseFragment) {
            ((CategoryBaseFragment) fragment).setMainActivity(this);
            ((CategoryBaseFragment) fragment).setiCategoryBaseListener(this);
        } else if (fragment instanceof vn.os.remotehd.v2.fragment.SingerFragment) {
            ((vn.os.remotehd.v2.fragment.SingerFragment) fragment).setMainActivity(this);
            ((vn.os.remotehd.v2.fragment.SingerFragment) fragment).setiSingerFragmentListener(this);
        } else {
            ((SearchSingerFragment) fragment).setMainActivity(this);
            ((SearchSingerFragment) fragment).setiSingerFragmentListener(this);
        }
        return fragment;
    }

    private Fragment newPortraitFragment(String tag) {
        switch (tag) {
            case TAG_SONGS: return new vn.os.remotehd.v2.vertical.fragment.SongFragment();
            case TAG_NEW: return new vn.os.remotehd.v2.vertical.fragment.SongNewFragment();
            case TAG_TOP: return new vn.os.remotehd.v2.vertical.fragment.SongTopFragment();
            case TAG_USB: return new vn.os.remotehd.v2.vertical.fragment.SongUsbFragment();
            case TAG_SELECTED: return new vn.os.remotehd.v2.vertical.fragment.SongSelectedFragment();
            case TAG_DOWNLOADING: return new vn.os.remotehd.v2.vertical.fragment.SongDownloadingFragment();
            case TAG_RECENT: return new vn.os.remotehd.v2.vertical.fragment.SongRecentFragment();
            case TAG_SINGERS: return new vn.os.remotehd.v2.vertical.fragment.SingerFragment();
            case TAG_SEARCH_SONG: return new SongSearchFragment();
            case TAG_SEARCH_SINGER: return new SingerSearchFragment();
            case TAG_SONGS_BY_SINGER: return new SongBySingerFragment();
            case TAG_SONGS_BY_CATEGORY: return new vn.os.remotehd.v2.vertical.fragment.SongByCategoryFragment();
            // Each online screen reports its taps back to this activity through its callback.
            case TAG_ONLINE_MUSIC: {
                OnlineMusicFragment fragment = new OnlineMusicFragment();
                fragment.setOnlineMusicFragCallback(this);
                return fragment;
            }
            case TAG_YOUTUBE: {
                YoutubeFragment fragment = new YoutubeFragment();
                fragment.setiYoutubeFragCallBack(this);
                return fragment;
            }
            case TAG_SOUND_CLOUD: {
                SoundCloudFragment fragment = new SoundCloudFragment();
                fragment.setSoundCloudFragmentCallBack(this);
                return fragment;
            }
            case TAG_MIX_CLOUD: {
                MixCloudFragment fragment = new MixCloudFragment();
                fragment.setMixCloudFragmentCallBack(this);
                return fragment;
            }
            // A tag with no portrait screen, such as genres or languages, gets the placeholder.
            default: return new NoFragment();
        }
    }

    /** Portrait categories: the genres, then the languages, of the song book. */
    private void showCategories() {
        DbConnectionSongBook songBook = new DbConnectionSongBook(this);
        // Opens a new song book connection on each call, and lists the genres first and the
        // languages after them in one grid.
        ArrayList<Category> categories = songBook.getCategoryByCategory();
        categories.addAll(songBook.getCategoryByLanguage());
        CategoryAdapter adapter = new CategoryAdapter(this, categories);
        adapter.setOnCategoryCickListener(this);
        gvCategories.setAdapter(adapter);
    }

    private void turnPage(boolean next) {
        // Only the screen in the content pane is paged, and a screen of any other type ignores the
        // buttons.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (fragment instanceof vn.os.remotehd.v2.fragment.SongBaseFragment) {
            if (next) ((vn.os.remotehd.v2.fragment.SongBaseFragment) fragment).nextPage();
            else ((vn.os.remotehd.v2.fragment.SongBaseFragment) fragment).previousPage();
        } else if (fragment instanceof CategoryBaseFragment) {
            if (next) ((CategoryBaseFragment) fragment).nextPage();
            else ((CategoryBaseFragment) fragment).previousPage();
        } else if (fragment instanceof vn.os.remotehd.v2.fragment.SingerFragment) {
            if (next) ((vn.os.remotehd.v2.fragment.SingerFragment) fragment).nextPage();
            else ((vn.os.remotehd.v2.fragment.SingerFragment) fragment).previousPage();
        } else if (fragment instanceof SearchSingerFragment) {
            if (next) ((SearchSingerFragment) fragment).nextPage();
            else ((SearchSingerFragment) fragment).previousPage();
        }
    }

    /** The search box: an online screen searches its own source, any other screen the song book. */
    private void search(String text) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // Online screens search in place, without leaving the screen.
        if (fragment instanceof YoutubeFragment) {
            ((YoutubeFragment) fragment).search(text);
        } else if (fragment instanceof SoundCloudFragment) {
            ((SoundCloudFragment) fragment).search(text);
        } else if (fragment instanceof MixCloudFragment) {
            ((MixCloudFragment) fragment).search(text);
        } else if (isLandscape) {
            // The switch empties the back stack and, through executePendingTransactions, leaves
            // the search screen findable at once. Its text is set before it reloads.
            switchFragmentVertical(TAG_SEARCH_SONG, null, false);
            SearchSongFragment searchSong = (SearchSongFragment) getSupportFragmentManager().findFragmentByTag(TAG_SEARCH_SONG);
            searchSong.setTextSearch(text);
            searchSong.reloadData();
        } else {
            // The portrait search screen takes the text through its own search call.
            switchFragmentVertical(TAG_SEARCH_SONG, null, false);
            ((SongSearchFragment) getSupportFragmentManager().findFragmentByTag(TAG_SEARCH_SONG)).search(text);
        }
        // Hides the keyboard and the connect dialog once the search has started.
        invisibleAllPopup();
    }

    private void searchSinger(String text) {
        if (isLandscape) {
            switchFragmentVertical(TAG_SEARCH_SINGER, null, false);
            SearchSingerFragment searchSinger = (SearchSingerFragment) getSupportFragmentManager().findFragmentByTag(TAG_SEARCH_SINGER);
            searchSinger.setTextSearch(text);
            searchSinger.setChangeSinger(SearchSingerFragment.TASK_SEARCH_SINGER);
        } else {
            // The singer search loads as soon as its view exists, so a new one gets the text first.
            SingerSearchFragment searchSinger = (SingerSearchFragment) getSupportFragmentManager().findFragmentByTag(TAG_SEARCH_SINGER);
            if (searchSinger == null) {
                // Does what switchFragmentVertical does without the back stack: it empties the
                // stack, commits the screen at once with commitNow, and updates the tab bar by
                // hand.
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                searchSinger = new SingerSearchFragment();
                searchSinger.setTextSearch(text);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, searchSinger, TAG_SEARCH_SINGER).commitNow();
                showTabOf(TAG_SEARCH_SINGER);
            } else {
                // An existing search screen is reused and searched again with the new text.
                switchFragmentVertical(TAG_SEARCH_SINGER, null, false);
                searchSinger.search(text);
            }
        }
        invisibleAllPopup();
    }

    /** Hides the keyboard and the connect dialog, e.g. while a list is flung. */
    public void invisibleAllPopup() {
        View view = getCurrentFocus();
        // Only a focused view has a window token to close the keyboard with.
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (dialogConnect != null && dialogConnect.isShowing()) dialogConnect.dismiss();
    }

    @Override
    public void onClickSinger(Singer singer) {
        Bundle args = new Bundle();
        // Passing arguments makes switchFragmentVertical build a fresh screen, added on the back
        // stack so Back returns to the singers.
        args.putSerializable("singer", singer);
        switchFragmentVertical(TAG_SONGS_BY_SINGER, args, true);
    }

    @Override
    public void onClickCategory(Category category) {
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        switchFragmentVertical(TAG_SONGS_BY_CATEGORY, args, true);
    }

    @Override
    public void onCategoryClick(Category category) {
        // The portrait category grid's click takes the same path as the landscape category
        // screens.
        onClickCategory(category);
    }

    //================ Online music (portrait) ================

    @Override
    public void onClickYoutube() {
        AppConfig config = App.getInstance().getAppConfig(this);
        // Without an app config, the first built-in default tag is used.
        openOnline(TAG_YOUTUBE, config != null ? config.getTags().getYoutubeDefault() : App.getInstance().listDefaultYoutubeTags.get(0));
    }

    @Override
    public void onClickSoundCloud() {
        AppConfig config = App.getInstance().getAppConfig(this);
        openOnline(TAG_SOUND_CLOUD, config != null ? config.getTags().getSoundcloudDefault() : App.getInstance().listDefaultSoundCloudTags.get(0));
    }

    @Override
    public void onClickMixCloud() {
        AppConfig config = App.getInstance().getAppConfig(this);
        openOnline(TAG_MIX_CLOUD, config != null ? config.getTags().getMixcloud_default() : App.getInstance().listDefaultMixCloudTags.get(0));
    }

    private void openOnline(String tag, String defaultTag) {
        // Added on the back stack, so Back returns to the online music menu. The switch completes
        // before onClickTag, so search finds this screen as the current one.
        switchFragmentVertical(tag, null, true);
        onClickTag(defaultTag);
    }

    /**
     * A tag tapped on an online screen, its default tag, or the words of the YouTube offer: put in
     * the search box and searched.
     */
    @Override
    public void onClickTag(String keyword) {
        edtSearch.setText(keyword);
        // Through search, the current online screen searches for the keyword.
        search(keyword);
    }

    @Override
    public void onPreviewVideo(String link) {
        // The YouTube screen never asks for a preview.
    }

    //================ ISocketManagerInterface: called on SocketManager's process thread ================

    @Override
    public void onReceivePing(int requestId) {
        // Only the first answer after a disconnect does the connect work; every later ping answer
        // returns here.
        if (Global.isConnectKaraBox) return;
        Global.isConnectKaraBox = true;
        // Copies App's MAC into Global for the screens.
        Global.mac = App.getInstance().getMac();
        // Asked on each new connection.
        requestBoxVersion();
        // View changes go to the UI thread, since this method runs on the socket thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBoxStatus();
                showDialogUpdateDataFirst();
            }
        });
        // Posted from the socket thread; each subscriber's thread mode decides where it runs.
        EventBus.getDefault().post(new ConnectedBoxKaraEvent());
    }

    @Override
    public void onDisconnect() {
        // Cleared so that the next ping answer runs the connect steps again.
        Global.isConnectKaraBox = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBoxStatus();
            }
        });
        // Tells the screens the box is gone, after the label update has been queued.
        EventBus.getDefault().post(new DisconnectedBoxKaraEvent());
    }

    /** The queue's USB songs are shown with the details the box gives for them (104). */
    @Override
    public void onChangePlaylist(ArrayList<SongPlay> songPlayArrayList) {
        // Replaces the list object, so screens must read Global.playQueue again rather than keep
        // the old reference.
        Global.playQueue = songPlayArrayList;
        ArrayList<Integer> usbSongIds = new ArrayList<>();
        for (SongPlay songPlay : songPlayArrayList) {
            // Type 3 is a USB song. For example, a queue holding USB songs 12 and 40 sends 104
            // with "12,40" and request id 1000.
            if (songPlay.getType() == 3) usbSongIds.add(songPlay.getId());
        }
        if (!usbSongIds.isEmpty()) {
            SocketManager.getInstance().sendRequestControlBox(this, (short) 104,
                    Constant.REQUEST_CODE_PLAYLIST_CHANGED, TextUtils.join(",", usbSongIds));
        }
        // Posted now with the queue as it stands, and posted again once the USB details arrive.
        EventBus.getDefault().post(new ChangePlayListEvent());
    }

    @Override
    public void onChangePlaybackInfo(int playState, int index, int songDuration, int currentTime, SongPlay songPlay) {
        Global.playingSong = songPlay;
        // Screens read Global.playingSong when they get this event.
        EventBus.getDefault().post(new SongPlayingChangedEvent());
    }

    @Override
    public void onSendCommand() {
    }

    @Override
    public void onShowMessage(String msg) {
        // The toast is shown on the UI thread, since this call arrives on the socket thread.
        ToastUtils.showInUIThread(this, msg);
    }

    /**
     * The reply to 104: asked for by the queue, it is read into Global.usbSongQueue as the recent
     * songs screens read theirs, and the queue screens reload; asked for by a recent songs screen,
     * its USB listener reads it.
     */
    @Override
    public void onReceiverSongUsbInfo(String data, int requestId) {
        // Request id 1000 marks the reply to onChangePlaylist. Any other id goes to the listener a
        // recent songs screen has set, if there is one.
        if (requestId != Constant.REQUEST_CODE_PLAYLIST_CHANGED) {
            if (SocketManager.onReceiverUsb != null) SocketManager.onReceiverUsb.onReceiverSongs(data);
            return;
        }
        try {
            // Merges into the songs already read rather than replacing them.
            Global.readUsbSongQueue(data);
            EventBus.getDefault().post(new ChangePlayListEvent());
        } catch (JSONException e) {
            // On malformed JSON, the USB queue stays as it was and no event is posted.
            e.printStackTrace();
        }
    }

    /** The box's download queue: "id|progress" entries in queue order, joined by ','. */
    @Override
    public void onDownloadQueueChanged(String body) {
        // Rebuilt from scratch, so songs gone from the box's list drop out.
        Global.downloadQueue.clear();
        for (String item : body.split(",")) {
            String[] fields = item.split("\\|");
            // For example, "12|45,30|-1" gives song 12 at 45% followed by song 30 waiting. An
            // empty body, or an entry without exactly one '|', adds nothing, while a field that is
            // not a number throws.
            if (fields.length == 2) {
                Global.downloadQueue.put(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()));
            }
        }
        EventBus.getDefault().post(new ListDownloadChangeEvent());
    }

    @Override
    public void onSongUndownloaded(String body) {
        // The body is the song id alone, and the song is marked as not on the box.
        int songId = Integer.parseInt(body.trim());
        new DbConnectionSongBook(this).updateSongLocal(songId, 0);
        EventBus.getDefault().post(new UpdateSongNotLocalEvent(songId));
    }

    @Override
    public void onDownloadedSong(int songId, int state) {
        // The id is autoboxed, so the song's entry is removed by key.
        Global.downloadQueue.remove(songId);
        Global.downloadedSongs.add(new SongState(songId, state));
        // Only state 1 marks the song as local in the song book, but every state is still listed
        // as downloaded.
        if (state == 1) {
            new DbConnectionSongBook(this).updateSongLocal(songId, 1);
        }
        EventBus.getDefault().post(new ListDownloadedChangeEvent());
    }

    @Override
    public void onDownloadSongProgress(int songId, int progress) {
        // Updating an existing id keeps its place in the LinkedHashMap, while a new id goes to the
        // end.
        Global.downloadQueue.put(songId, progress);
        EventBus.getDefault().post(new DownloadProgressChangeEvent(songId, progress));
    }

    /** The box answers a room code with "1" when it is right. */
    @Override
    public void onVerifyCode(String code) {
        // Any answer other than "1", including null, counts as wrong.
        EventBus.getDefault().post("1".equals(code) ? new CheckCodeTrueEvent() : new CheckCodeWrongEvent());
    }
}
