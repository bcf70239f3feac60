/*
 * Shows the admin settings menu and turns most row taps into a request that AdminControlActivity
 * show the screen named by a string tag, with no arguments. The cloud row works differently: it
 * shows a blocking spinner, sends command 76 with payload "[1]" through SocketManager, and lets
 * the onAutoJoin callback pick a cloud screen from the reply code. The fragment is SocketManager's
 * static cloud listener from onResume until onStop, and a flag makes onAutoJoin ignore callbacks
 * that arrive when no request from this fragment is pending.
 */
package vn.os.remotehd.v2.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.CloudUser;

public class FragAdminGeneral extends Fragment implements View.OnClickListener,SocketManager.OnOCloudListener{
	private ProgressDialogFullScreen dialogLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_admin_general, container, false);
		findView(v);
		// The spinner is built once per view and shown only by the cloud row; onAutoJoin dismisses
		// it.
		dialogLoading = new ProgressDialogFullScreen(getActivity());
		dialogLoading.setTitle(getString(R.string.dialog_loading_title));
		dialogLoading.setMessage(getString(R.string.dialog_loading_content));
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setCancelable(false);
		dialogLoading.setCanceledOnTouchOutside(true);
		return v;
	}

	private LinearLayout llSettingLanServer;

	@Override
	public void onResume() {
		// The listener field is static, so only the latest registered fragment gets cloud
		// callbacks; it is cleared in onStop, not onPause.
		SocketManager.onOCloudListener = this;
		super.onResume();
	}

	@Override
	public void onStop() {
		SocketManager.onOCloudListener = null;
		super.onStop();
	}

	private void findView(View v) {
		v.findViewById(R.id.ll_setting_video).setOnClickListener(this);
		v.findViewById(R.id.ll_setting_restart).setOnClickListener(this);
		v.findViewById(R.id.ll_setting_annoucement).setOnClickListener(this);
		v.findViewById(R.id.ll_setting_change_password).setOnClickListener(this);
		v.findViewById(R.id.ll_setting_poweroff).setOnClickListener(this);
		v.findViewById(R.id.ll_setting_info).setOnClickListener(this);
		v.findViewById(R.id.ll_fix_hdd).setOnClickListener(this);
		v.findViewById(R.id.ll_setting_sound).setOnClickListener(this);
		v.findViewById(R.id.ll_ocloud).setOnClickListener(this);
		v.findViewById(R.id.ll_qr_code).setOnClickListener(this);
		v.findViewById(R.id.ll_languages).setOnClickListener(this);
		v.findViewById(R.id.ll_setting_online).setOnClickListener(this);
		llSettingLanServer = (LinearLayout) v.findViewById(R.id.ll_setting_lan_server);
		llSettingLanServer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setting_lan_server:
			//switch screen lan server
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("tab_lan_server",null);
			}
			break;
		case R.id.ll_setting_sound:
			//switch screen sound setting
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("tab_setting_sound",null);
			}
			break;
		case R.id.ll_setting_video:
			//switch screen video output
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("tab_video_output",null);
			}
			break;
		case R.id.ll_setting_annoucement:
			//switch screen announcement
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("tab_announcement",null);
			}
			break;
		case R.id.ll_setting_change_password:
			//switch  screen change password
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("tab_password_setting",null);
			}
			break;
		case R.id.ll_setting_restart:
			//switch screen restart
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("restart",null);
			}
			break;
		case R.id.ll_setting_poweroff:
			//switch screen power off 
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("poweroff",null);
			}
			break;
		case R.id.ll_setting_info:
			//switch screen system info
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("tab_system_info",null);
			}
			break;
		case R.id.ll_setting_online:
			//switch screen online 
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("tab_online",null);
			}
			break;
		case R.id.ll_fix_hdd:
			//switch screen fix hdd
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("tab_fix_hdd",null);
			}
			break;
		case R.id.ll_ocloud:
			//ask the box for the ocloud state; the screen is chosen in onAutoJoin
			dialogLoading.show();
			SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 76, "[1]");
			// Marks a reply as awaited; onAutoJoin returns at once while this is false.
			isSendRequestCloud = true;
			break;
		case R.id.ll_qr_code:
			//switch screen qr code image
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("tab_qr_code",null);
			}
			break;
		case R.id.ll_languages:
			//switch screen languages
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("tab_languages",null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Set by the cloud row and cleared by the first onAutoJoin that follows, so later callbacks do
	 * nothing until the row is tapped again.
	 */
	boolean isSendRequestCloud = false;
	@Override
	public void onAutoJoin(int code, String message,CloudUser user) {
		if(!isSendRequestCloud)return;
		// Cleared before dispatch so one request leads to at most one screen switch.
		isSendRequestCloud = false;
		if(dialogLoading.isShowing()){
			dialogLoading.dismiss();
		}
		// Codes 0 to 3 each open a different cloud screen; only code 0 passes the user, stored as
		// a Serializable under the key "user". Any other code just closes the spinner.
		switch (code) {
		case 0:
			if(getActivity() instanceof AdminControlActivity){
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				((AdminControlActivity)getActivity()).switchFragment("tab_ocloud_info",bundle);
			}
			break;
		case 1:
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("tab_ocloud_login",null);
			}
			break;
		case 2:
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("tab_ocloud_active",null);
			}
			break;
		case 3:
			if(getActivity() instanceof AdminControlActivity){
				((AdminControlActivity)getActivity()).switchFragment("tab_ocloud_error",null);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The other cloud callbacks are not used by this screen and do nothing.
	 */
	@Override
	public void onActive(int code, String message, CloudUser user) {

	}

	@Override
	public void onLogin(int code, String message, CloudUser cloudUser) {

	}

	@Override
	public void onLogout(int code, String message) {

	}
}
