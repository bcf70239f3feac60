/*
 * Admin debug screen that shows a stored debug log, the external storage path and the device IP,
 * and edits the auto-run setting. The auto-run toggle changes only the button until Save. Save
 * writes the toggle to the internal config and to Constant.TEST_AUTO_RUN; when auto-run is on, it
 * also stores the IP, network code and time and posts AppKilledEvent. Save then reopens the app
 * through its launch intent.
 */
package vn.os.remotehd.v2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.event.AppKilledEvent;
import vn.os.remotehd.v2.manager.InternalConfig;
import vn.os.remotehd.v2.utils.IpUtils;
import vn.os.remotehd.v2.utils.SharedPreferencesUtils;

public class FragmentAdminDebug extends Fragment implements View.OnClickListener {

	private ImageButton btnAutoRun;
	private EditText edtIp;
	private EditText edtCode;
	private EditText edtTime;
	private TextView tvDebugLog;
	private TextView tvLogcatFilePath;
	private TextView tvIp;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_admin_debug, null);
		findView(v);
		
		return v;
	}
	
	private void findView(View v) {
		v.findViewById(R.id.btn_general_back).setOnClickListener(this);
		btnAutoRun = (ImageButton) v.findViewById(R.id.btn_auto_run);
		btnAutoRun.setOnClickListener(this);
		InternalConfig config = App.getInstance().getInternalConfig();
		// The button's selected state is loaded from the saved config each time the view is
		// created. Until Save it is the only place the toggle is held.
		btnAutoRun.setSelected(config.isAutoRun());
		v.findViewById(R.id.btn_save).setOnClickListener(this);
		edtIp = (EditText) v.findViewById(R.id.edt_ip);
		// Prefilled with a subnet prefix so only the host part has to be typed.
		edtIp.setText("192.168.1.");
		edtCode = (EditText) v.findViewById(R.id.edt_code);
		edtTime = (EditText) v.findViewById(R.id.edt_time);
		tvDebugLog = (TextView) v.findViewById(R.id.tv_debug_log);
		tvLogcatFilePath = (TextView) v.findViewById(R.id.tv_logcat_file_path);
		tvIp = (TextView) v.findViewById(R.id.tv_ip);
		
		// Shows the "debug" setting, or the text "log debug" if none is stored.
		String log = SharedPreferencesUtils.getSetting(getActivity(), "debug", "log debug");
		tvDebugLog.setText(log);
		File path = new File(Environment.getExternalStorageDirectory().getPath());
		tvLogcatFilePath.setText("Logcat file path:" + path.getPath());
		tvIp.setText(IpUtils.getIPAddress(true));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_auto_run:
			btnAutoRun.setSelected(!btnAutoRun.isSelected());
			break;
		case R.id.btn_general_back:
			if (getActivity() instanceof AdminControlActivity) {
				((AdminControlActivity) getActivity()).switchFragment("tab_system_info", null);
			}
			break;
		case R.id.btn_save:
			InternalConfig config = App.getInstance().getInternalConfig();
			config.setAutoRun(btnAutoRun.isSelected());
			// Constant.TEST_AUTO_RUN is kept in step with the saved config, so code reading the
			// constant sees the new value.
			Constant.TEST_AUTO_RUN = config.isAutoRun();
			App.getInstance().saveInternalConfig(config);
			// The IP, code and time are written only when auto-run is on; with it off, earlier
			// stored values stay as they were.
			if (btnAutoRun.isSelected()) {
				App.getInstance().setIp(edtIp.getText().toString());
				App.getInstance().setNetworkCode(edtCode.getText().toString());
				// An empty time field stores 0, which the loading screen reads as no time set and
				// shows its default for.
				int time = edtTime.getText().length() == 0 ? 0 : Integer.parseInt(edtTime.getText().toString());
				App.getInstance().setAutorunTime(time);
				EventBus.getDefault().post(new AppKilledEvent());
			}
			
			
			// Reopens the app's launch activity. FLAG_ACTIVITY_CLEAR_TOP closes the activities
			// above it, this one included, if that activity is already in the task.
			Context context = getActivity().getBaseContext();       
			Intent i = context.getPackageManager()
			       .getLaunchIntentForPackage(context.getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		default:
			break;
		}
	}

}
