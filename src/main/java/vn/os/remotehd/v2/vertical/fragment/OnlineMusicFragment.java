/*
 * Shows a grid of online music sources (YouTube, SoundCloud and, for box versions 66 and up,
 * Mixcloud) and passes a tap on one of them to the host through OnlineMusicFragCallback. The grid
 * is rebuilt on resume and on each ReloadDataEvent while the app is past its first launch and
 * online music is on; otherwise onResume empties it. Taps are blocked with an update notice when a
 * connected box is older than version 46.
 */
package vn.os.remotehd.v2.vertical.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.event.ReloadDataEvent;
import vn.os.remotehd.v2.model.Category;
import vn.os.remotehd.v2.utils.AlertDialogUtils;
import vn.os.remotehd.v2.utils.IOnDialogClickListener;
import vn.os.remotehd.v2.vertical.adapter.OnlineMusicAdapter;
import vn.os.remotehd.v2.view.EndlessGridView;

public class OnlineMusicFragment extends Fragment implements View.OnClickListener, OnlineMusicAdapter.OnCategoryCickListener {

    private String TAG = OnlineMusicFragment.class.getName();

    //===========================Find View=============================
    private EndlessGridView lvOnlineMusic;
    private OnlineMusicAdapter onlineMusicAdapter;
    /**
     * Shared with the adapter and rebuilt in place by getData, so the adapter keeps the same list.
     */
    private ArrayList<Category> listOnlineMusic = new ArrayList<>();

    private OnlineMusicFragCallback onlineMusicFragCallback;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadDataEvent(ReloadDataEvent evt) {
        // The same gate as onResume: no categories on a first launch or with online music off.
        if (App.getInstance().getIsFirstTimeOpenApp() == 0 && App.getInstance().getOnlineMusic() == 1) {
            getData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_online_music, null);
        findView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (App.getInstance().getIsFirstTimeOpenApp() == 0 && App.getInstance().getOnlineMusic() == 1) {
            getData();
        } else {
            // When the gate fails, clearing the list hides every source, for example after online
            // music is turned off.
            listOnlineMusic.clear();
            onlineMusicAdapter.notifyDataSetChanged();
        }
    }

    private void findView(View rootView) {
        lvOnlineMusic = (EndlessGridView) rootView.findViewById(R.id.gridview);
        onlineMusicAdapter = new OnlineMusicAdapter(getActivity(), listOnlineMusic);
        onlineMusicAdapter.setOnCategoryCickListener(this);
        lvOnlineMusic.setAdapter(onlineMusicAdapter);

    }


    /**
     * Category ids 1, 2 and 3 are what onCategoryClick dispatches on. The list is cleared first so
     * that repeated reloads do not duplicate entries.
     */
    private void getData() {
        Category categoryYoutube = new Category();
        categoryYoutube.setId(1);
        categoryYoutube.setName("Youtube");
        Category categorySoundCloud = new Category();
        categorySoundCloud.setId(2);
        categorySoundCloud.setName("Sound Cloud");
        listOnlineMusic.clear();
        listOnlineMusic.add(categoryYoutube);
        listOnlineMusic.add(categorySoundCloud);
        // Mix Cloud needs karaoke box version 66 or later
        if (Global.versionCodeKaraBox >= 66) {
            Category categoryMixCloud = new Category();
            categoryMixCloud.setId(3);
            categoryMixCloud.setName("Mix Cloud");
            listOnlineMusic.add(categoryMixCloud);
        }
        onlineMusicAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }

    @Override
    public void onCategoryClick(Category category) {
        // The tap is blocked only for a box that is connected and older than version 46; for
        // example, a connected version 45 shows the notice. When no box is connected, the tap goes
        // through whatever version is stored. Both dialog buttons do nothing.
        if (Global.versionCodeKaraBox < 46 && Global.isConnectKaraBox) {
            AlertDialogUtils.showInfoDialog(getActivity(), getString(R.string.NOTIFY), getString(R.string.mess_update_software_to_use), false, new IOnDialogClickListener() {
                @Override
                public void onClickOk() {

                }

                @Override
                public void onClickCancel() {

                }
            });
        } else {
            // Each id maps to one callback method; without a callback the tap does nothing.
            if (category.getId() == 1) {
                if (onlineMusicFragCallback != null) {
                    onlineMusicFragCallback.onClickYoutube();
                }
            }
            if (category.getId() == 2) {
                if (onlineMusicFragCallback != null) {
                    onlineMusicFragCallback.onClickSoundCloud();
                }
            }
            if (category.getId() == 3) {
                if (onlineMusicFragCallback != null) {
                    onlineMusicFragCallback.onClickMixCloud();
                }
            }
        }
    }

    /**
     * The host gets one call for each source tapped, matching category ids 1, 2 and 3.
     */
    public interface OnlineMusicFragCallback {
        void onClickYoutube();

        void onClickSoundCloud();

        void onClickMixCloud();
    }

    /**
     * Listens for ReloadDataEvent only while started, paired with the unregister in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void setOnlineMusicFragCallback(OnlineMusicFragCallback onlineMusicFragCallback) {
        this.onlineMusicFragCallback = onlineMusicFragCallback;
    }
}
