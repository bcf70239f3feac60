/*
 * Builds the admin screen's left menu and keeps its highlight in step with the tab that
 * AdminControlActivity shows. Each menu row asks the activity to switch to a tab by name, then
 * clears every row background and marks that tab's row as active. onResume closes the activity
 * when no "password" setting is stored, and both back controls close it as well.
 */
package vn.os.remotehd.v2.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.utils.SharedPreferencesUtils;

public class FragAdminLeftMenuControl extends Fragment implements View.OnClickListener {
	private LinearLayout llSettingGeneral;
	private LinearLayout llUpdateSong;
	private LinearLayout llSettingWifi;
	private LinearLayout llSettingHotspot;
	private LinearLayout llSettingAutoplay;
	/**
	 * Read again on each resume; only whether it is null is used.
	 */
	private String password;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_left_admin_control, null);
		findView(view);
		// The general tab starts highlighted; no clearing is needed first because no row has been
		// marked yet.
		selectTab("tab_general");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so if the stored password is removed while the screen is in the
		// background, the activity closes when it returns.
		password = SharedPreferencesUtils.getSetting(getActivity(), "password", null);
		if(password == null){
			getActivity().finish();
		}
	}

	private void findView(View view) {
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		llSettingGeneral = (LinearLayout)view.findViewById(R.id.btn_general);
		llSettingGeneral.setOnClickListener(this);
		llSettingAutoplay = (LinearLayout)view.findViewById(R.id.btn_autoplay);
		llSettingAutoplay.setOnClickListener(this);
		llUpdateSong = (LinearLayout)view.findViewById(R.id.btn_update_song);
		llUpdateSong.setOnClickListener(this);
		llSettingHotspot = (LinearLayout)view.findViewById(R.id.btn_hotspot);
		llSettingHotspot.setOnClickListener(this);
		llSettingWifi = (LinearLayout)view.findViewById(R.id.btn_wifi);
		llSettingWifi.setOnClickListener(this);
        view.findViewById(R.id.tv_back_admnin_setting).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
        // Both back controls fall through to the same case and finish the host only when it is an
        // AdminControlActivity.
        case R.id.tv_back_admnin_setting:
			if(getActivity() instanceof  AdminControlActivity){
				getActivity().finish();
			}
			break;
		case R.id.btn_general:
			if(getActivity() instanceof  AdminControlActivity){
				((AdminControlActivity) getActivity()).switchFragment("tab_general", null);
				// Clearing all five rows first leaves only the newly selected row highlighted
				// after each tap.
				hideSelectTab();
				selectTab("tab_general");
			}
			break;
		case R.id.btn_autoplay:
			if(getActivity() instanceof  AdminControlActivity){
				((AdminControlActivity) getActivity()).switchFragment("tab_autoplay", null);
				hideSelectTab();
				selectTab("tab_autoplay");
			}
			break;
		case R.id.btn_update_song:
			if(getActivity() instanceof  AdminControlActivity){
				((AdminControlActivity) getActivity()).switchFragment("tab_music_store", null);
				hideSelectTab();
				selectTab("tab_music_store");
			}
			break;
		case R.id.btn_hotspot:
			if(getActivity() instanceof  AdminControlActivity){
				((AdminControlActivity) getActivity()).switchFragment("tab_hot_stpot_setting", null);
				hideSelectTab();
				selectTab("tab_hot_stpot_setting");
			}
			break;
		case R.id.btn_wifi:
			if(getActivity() instanceof  AdminControlActivity){
				((AdminControlActivity) getActivity()).switchFragment("tab_wifi_setting", null);
				hideSelectTab();
				selectTab("tab_wifi_setting");
			}
			break;
		}
	}

	private void hideSelectTab() {
		llSettingGeneral.setBackgroundColor(Color.TRANSPARENT);
		llSettingAutoplay.setBackgroundColor(Color.TRANSPARENT);
		llUpdateSong.setBackgroundColor(Color.TRANSPARENT);
		llSettingHotspot.setBackgroundColor(Color.TRANSPARENT);
		llSettingWifi.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Compares the name against the five tab strings used in onClick, including
	 * "tab_hot_stpot_setting" exactly as spelled there. A name that matches none of them
	 * highlights nothing, so after hideSelectTab every row stays clear.
	 */
	private void selectTab(String tab) {
		if (tab.equals("tab_general")){
			llSettingGeneral.setBackgroundResource(R.drawable.bg_admin_menu_active);
		} else if(tab.equals("tab_autoplay")) {
			llSettingAutoplay.setBackgroundResource(R.drawable.bg_admin_menu_active);
		} else if(tab.equals("tab_music_store")) {
			llUpdateSong.setBackgroundResource(R.drawable.bg_admin_menu_active);
		} else if(tab.equals("tab_hot_stpot_setting")) {
			llSettingHotspot.setBackgroundResource(R.drawable.bg_admin_menu_active);
		} else if(tab.equals("tab_wifi_setting")) {
			llSettingWifi.setBackgroundResource(R.drawable.bg_admin_menu_active);
		}
	}
}
