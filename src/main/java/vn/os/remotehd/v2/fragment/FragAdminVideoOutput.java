/*
 * Lets the admin view and change the box's video output: 720p, AV, 1080i or 1080p. Each onResume
 * installs a static SocketManager listener, shows a spinner and sends request 27; the reply's mode
 * string marks one row with a check icon. Tapping a row moves the check and records the choice in
 * output. Save sends request 26 with that string, and the listener toasts success or failure.
 * onDestroy clears the listener.
 */
package vn.os.remotehd.v2.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.utils.SharedPreferencesUtils;
import vn.os.remotehd.v2.utils.ToastUtils;

public class FragAdminVideoOutput extends Fragment implements View.OnClickListener {
	
	protected static final String TAG = FragAdminVideoOutput.class.getSimpleName();
	
	/**
	 * These strings are matched against the mode the box reports and are also what Save sends.
	 */
	private static final String VIDEO_OUTPUT_720P = "720p";
	private static final String VIDEO_OUTPUT_AV = "av";
	private static final String VIDEO_OUTPUT_1080I = "1080i";
	private static final String VIDEO_OUTPUT_1080P = "1080p";
	
	private String password;
	
	private RelativeLayout rl720p, rlAv, rl1080i, rl1080p;
	private ImageView imv720p, imvAv, imv1080i, imv1080p;
	/**
	 * Holds the mode from the last row tap. It starts null, and the mode reported by the box never
	 * sets it.
	 */
	private String output;
	private ProgressDialogFullScreen dialogLoading;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_admin_video_output, null);
		dialogLoading = new ProgressDialogFullScreen(getActivity());
		dialogLoading.setTitle(getString(R.string.dialog_loading_title));
		dialogLoading.setMessage(getString(R.string.dialog_loading_content));
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setCancelable(false);
		dialogLoading.setCanceledOnTouchOutside(true);
		findView(v);
		return v;
	}
	
	private void findView(View v) {
		rl1080i = (RelativeLayout)v.findViewById(R.id.rl_1080i);
		rl1080i.setOnClickListener(this);
		
		rlAv = (RelativeLayout)v.findViewById(R.id.rl_av);
		rlAv.setOnClickListener(this);
		
		rl720p = (RelativeLayout)v.findViewById(R.id.rl_720p);
		rl720p.setOnClickListener(this);
		
		rl1080p = (RelativeLayout)v.findViewById(R.id.rl_1080p);
		rl1080p.setOnClickListener(this);
		
		
		imv1080i = (ImageView) v.findViewById(R.id.imv_icon_select_1080i);
		imvAv = (ImageView) v.findViewById(R.id.imv_icon_select_av);
		imv720p = (ImageView) v.findViewById(R.id.imv_icon_select_720p);
		imv1080p = (ImageView) v.findViewById(R.id.imv_icon_select_1080p);
		Button btnSave = (Button) v.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		
		v.findViewById(R.id.btn_general_back).setOnClickListener(this);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// With no "password" setting stored, the host activity is finished.
		password = SharedPreferencesUtils.getSetting(getActivity(),
				"password", null);
		if (password == null) {
			getActivity().finish();
		}
		// lay thong tin che do man hinh hien tai
		getVideoOutput();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_1080i:
			showSelectVideoOutput(VIDEO_OUTPUT_1080I);
			output = VIDEO_OUTPUT_1080I; 
			break;
			
		case R.id.rl_av:
			showSelectVideoOutput(VIDEO_OUTPUT_AV);
			output = VIDEO_OUTPUT_AV; 
			break;
			
		case R.id.rl_720p:
			showSelectVideoOutput(VIDEO_OUTPUT_720P);
			output = VIDEO_OUTPUT_720P; 
			break;
			
		case R.id.rl_1080p:
			showSelectVideoOutput(VIDEO_OUTPUT_1080P);
			output = VIDEO_OUTPUT_1080P;
			break;
			
		case R.id.btn_save:
			setVideoOutput(output);
			break;
		case R.id.btn_general_back:
			if (getActivity() instanceof AdminControlActivity) {
					((AdminControlActivity) getActivity()).switchFragment(
									"tab_general", null);
			}
			break;
		default:
			break;
		}
	}
	
	private void getVideoOutput() {
		// Because the listener is registered inside this method, every resume replaces it and asks
		// for the mode again.
		SocketManager.onReceiveVideoMode = new SocketManager.OnReceiveVideoMode() {
			
			@Override
			public void onReceive(final String mode) {
				// Replies that arrive while the fragment is detached or not visible are dropped
				// without touching the views.
				if (getActivity() == null || !isVisible()) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (dialogLoading.isShowing()) {
							dialogLoading.dismiss();
						}
						showSelectVideoOutput(mode);
					}
				});
			}
			
			@Override
			public void onSetVideoOutputSuccess(String message) {
				if (getActivity() == null || !isAdded()) {
					return;
				}
				// A null message or "0" counts as failure; any other text, e.g. "1", counts as
				// success. ToastUtils.showInUIThread is used because this callback is not posted
				// to the UI thread here.
				if (message != null && !message.equals("0")) {
					ToastUtils.showInUIThread(getActivity(), getString(R.string.set_video_mode_success));
				} else {
					ToastUtils.showInUIThread(getActivity(), getString(R.string.set_video_mode_fail));
				}
				
			}
		};
		// request video mode
		dialogLoading.show();
		SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 27);
	}
	
	/**
	 * Each known mode makes exactly one check icon visible; an unrecognized string leaves all four
	 * icons as they were.
	 */
	private void showSelectVideoOutput(String videoOutput) {
		if (videoOutput.equals(VIDEO_OUTPUT_1080I)) {
			imv1080i.setVisibility(View.VISIBLE);
			imvAv.setVisibility(View.GONE);
			imv720p.setVisibility(View.GONE);
			imv1080p.setVisibility(View.GONE);
		} else if (videoOutput.equals(VIDEO_OUTPUT_AV)) {
			imv1080i.setVisibility(View.GONE);
			imvAv.setVisibility(View.VISIBLE);
			imv720p.setVisibility(View.GONE);
			imv1080p.setVisibility(View.GONE);
		} else if (videoOutput.equals(VIDEO_OUTPUT_720P)) {
			imv1080i.setVisibility(View.GONE);
			imvAv.setVisibility(View.GONE);
			imv720p.setVisibility(View.VISIBLE);
			imv1080p.setVisibility(View.GONE);
		} else if (videoOutput.equals(VIDEO_OUTPUT_1080P)) {
			imv1080i.setVisibility(View.GONE);
			imvAv.setVisibility(View.GONE);
			imv720p.setVisibility(View.GONE);
			imv1080p.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Request 26 carries 0 and the mode string. The outcome comes back through
	 * onSetVideoOutputSuccess.
	 */
	private void setVideoOutput(String output) {
		SocketManager.getInstance().sendRequestControlBox(getActivity(),
				(short) 26, 0, output);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static listener keeps later replies from reaching this fragment after it is
		// destroyed.
		SocketManager.onReceiveVideoMode = null;
	}
	
}
