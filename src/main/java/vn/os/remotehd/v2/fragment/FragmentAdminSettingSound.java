/*
 * Admin screen that reads the box's sound settings over the socket, shows them as toggle buttons,
 * number fields and a three-way auto volume-raise choice, and sends them back. onCreateView builds
 * the loading dialog, then findView wires the views and ends by calling getInfo, which installs a
 * static SocketManager listener, shows the dialog and sends request 69. The listener's reply is a
 * comma-separated string whose first nine fields fill the controls on the UI thread. save reads
 * the controls back in the same nine-field order and sends request 70. Because the listener is
 * static shared state, onDestroy clears it.
 */
package vn.os.remotehd.v2.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.utils.AlertDialogUtils;
import vn.os.remotehd.v2.utils.ToastUtils;

/**
 * Fragment cài đặt âm thanh
 * 
 */
public class FragmentAdminSettingSound extends Fragment implements OnClickListener {

	/**
	 * Shown by getInfo and dismissed only inside the UI runnable of onReceiveInfo, once a reply
	 * arrives.
	 */
	private ProgressDialogFullScreen dialogLoading;
	ImageButton imbAmThanh, imbChamDiem, imbCongQuang, imbHDMI, imbTachLoi;
	EditText edtVolume, edtStepUpDownVolume, edtAutoplayVolume;

	RelativeLayout rlBtnOff, rlBtn3s, rlBtn5s;
	ImageView imgBtnOff, imgBtn3s, imgBtn5s;
	ImageView imgSelectBtnOff, imgSelectBtn3s, imgSelect5s;
	/**
	 * Holds the ninth field, either parsed from the reply or set by one of the three choice
	 * buttons; save sends it as is, even when it matches none of the three tags.
	 */
	int current_time_up_volume;

	/**
	 * These tags are also the values exchanged with the box in the ninth field, so changing them
	 * changes what is read and sent.
	 */
	final int TAG_TIME_UP_VOLUME_OFF = 0;
	final int TAG_TIME_UP_VOLUME_3S = 3;
	final int TAG_TIME_UP_VOLUME_5S = 5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

		View view = inflater.inflate(R.layout.fragment_admin_setting_sound, null);

		// Khởi tạo dialog
		dialogLoading = new ProgressDialogFullScreen(getActivity());
		dialogLoading.setTitle(getString(R.string.dialog_loading_title));
		dialogLoading.setMessage(getString(R.string.dialog_loading_content));
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setCancelable(false);
		dialogLoading.setCanceledOnTouchOutside(true);

		// Must run after dialogLoading is built, because findView ends in getInfo, which shows
		// that dialog.
		findView(view);

		return view;
	}

	private void findView(View view) {

		Button btnSave = (Button) view.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);

		// Button quay lại
		view.findViewById(R.id.btn_general_back).setOnClickListener(this);

		imbAmThanh = (ImageButton) view.findViewById(R.id.btn_can_bang_am_thanh);
		imbChamDiem = (ImageButton) view.findViewById(R.id.btn_cham_diem);
		imbCongQuang = (ImageButton) view.findViewById(R.id.btn_cong_quang);
		imbHDMI = (ImageButton) view.findViewById(R.id.btn_sound_hdmi);
		imbTachLoi = (ImageButton) view.findViewById(R.id.btn_tach_loi);

		imbAmThanh.setOnClickListener(this);
		imbChamDiem.setOnClickListener(this);
		imbCongQuang.setOnClickListener(this);
		imbHDMI.setOnClickListener(this);
		imbTachLoi.setOnClickListener(this);

		edtVolume = (EditText) view.findViewById(R.id.edt_volume);
		edtStepUpDownVolume = (EditText) view.findViewById(R.id.edt_step_up_down_volume);
		edtAutoplayVolume = (EditText) view.findViewById(R.id.edt_volume_autoplay);

		rlBtnOff = (RelativeLayout) view.findViewById(R.id.rl_btn_off);
		rlBtn3s = (RelativeLayout) view.findViewById(R.id.rl_btn_3s);
		rlBtn5s = (RelativeLayout) view.findViewById(R.id.rl_btn_5s);

		rlBtnOff.setOnClickListener(this);
		rlBtn3s.setOnClickListener(this);
		rlBtn5s.setOnClickListener(this);

		imgBtnOff = (ImageView) view.findViewById(R.id.img_btn_off);
		imgBtn3s = (ImageView) view.findViewById(R.id.img_btn_3s);
		imgBtn5s = (ImageView) view.findViewById(R.id.img_btn_5s);

		imgSelectBtnOff = (ImageView) view.findViewById(R.id.img_select_btn_off);
		imgSelectBtn3s = (ImageView) view.findViewById(R.id.img_select_btn_3s);
		imgSelect5s = (ImageView) view.findViewById(R.id.img_select_btn_5s);

		// Called last so that every view field is assigned before a reply can write to it.
		getInfo();
	}

	/**
	 * Lấy cài đặt hiện tại
	 */
	private void getInfo() {
		// A static slot holds one listener at a time, so this replaces any earlier one until
		// onDestroy sets it back to null.
		SocketManager.onReceiveSoundInfo = new SocketManager.OnReceiveSoundInfo() {

			@Override
			public void onReceiveInfo(final String body) {
				// Every exception is swallowed, here and around the parse of the reply in the UI
				// runnable, so a short or malformed body leaves the controls from its first bad field
				// on unchanged.
				try {
					// A reply that arrives while the fragment is hidden or detached is dropped,
					// and the loading dialog is then not dismissed either, since the dismissal
					// happens inside the runnable.
					if (getActivity() != null && isVisible()) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Tắt Dialog loading khi đã lấy thông tin
								// cài
								// đặt về
								if (dialogLoading.isShowing()) {
									dialogLoading.dismiss();
								}
								try {
									// For example, "1,0,1,1,0,80,5,60,3" selects imbHDMI,
									// imbAmThanh and imbChamDiem, clears imbCongQuang and
									// imbTachLoi, fills the fields with 80, 5 and 60, and
									// highlights the 3s button.
									String[] values = body.split(",");

									// Cổng HDMI
									if (values[0].equals("1")) {
										imbHDMI.setSelected(true);
									} else {
										imbHDMI.setSelected(false);
									}

									// Cổng quang
									if (values[1].equals("1")) {
										imbCongQuang.setSelected(true);
									} else {
										imbCongQuang.setSelected(false);
									}

									// Cân bằng âm thanh
									if (values[2].equals("1")) {
										imbAmThanh.setSelected(true);
									} else {
										imbAmThanh.setSelected(false);
									}

									// Chấm điểm
									if (values[3].equals("1")) {
										imbChamDiem.setSelected(true);
									} else {
										imbChamDiem.setSelected(false);
									}

									// Tách lời
									if (values[4].equals("1")) {
										imbTachLoi.setSelected(true);
									} else {
										imbTachLoi.setSelected(false);
									}

									// Volume
									edtVolume.setText(values[5]);

									// Step volume
									edtStepUpDownVolume.setText(values[6]);

									// Volume autoplay
									edtAutoplayVolume.setText(values[7]);

									// Tăng âm lượng tự động
									current_time_up_volume = Integer.parseInt(values[8]);
									selectTimeUpVolume(current_time_up_volume);
								} catch (Exception e) {
								}

							}
						});
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onSaveSuccess(String result) {
				// Uses isAdded, not isVisible, so the result toast still appears while the
				// fragment is hidden but attached.
				if (getActivity() != null && isAdded()) {
					// Only null or "0" counts as failure; any other string is taken as success.
					if (result == null || result.equals("0")) {
						ToastUtils.showInUIThread(getActivity(), getString(R.string.save_config_fail));
					} else {
						ToastUtils.showInUIThread(getActivity(), getString(R.string.save_config_success));

						// Reads the field at reply time; save has already rewritten out-of-range
						// input, so a typed 15 is shown as "10" and volumeStep becomes 10.
						Global.volumeStep = Integer.parseInt(edtStepUpDownVolume.getText().toString().trim());
					}
				}

			}
		};

		// Hiển thị dialog loading
		dialogLoading.show();

		// The listener is assigned before this request goes out, so a reply that comes back at
		// once still finds it.
		SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 69);
	}

	/**
	 * Chọn thời gian tự động tăng âm lượng
	 * 
	 * @param tagTimeUpVolume
	 */
	private void selectTimeUpVolume(int tagTimeUpVolume) {

		// Each case sets all three buttons, so exactly one looks active; an unknown value such as
		// 4 falls to default and leaves the display as it was.
		switch (tagTimeUpVolume) {

		case TAG_TIME_UP_VOLUME_OFF:
			imgBtnOff.setBackgroundResource(R.drawable.btn_active);
			imgSelectBtnOff.setVisibility(View.VISIBLE);

			imgBtn3s.setBackgroundResource(R.drawable.btn_normal);
			imgSelectBtn3s.setVisibility(View.GONE);

			imgBtn5s.setBackgroundResource(R.drawable.btn_normal);
			imgSelect5s.setVisibility(View.GONE);
			break;

		case TAG_TIME_UP_VOLUME_3S:
			imgBtnOff.setBackgroundResource(R.drawable.btn_normal);
			imgSelectBtnOff.setVisibility(View.GONE);

			imgBtn3s.setBackgroundResource(R.drawable.btn_active);
			imgSelectBtn3s.setVisibility(View.VISIBLE);

			imgBtn5s.setBackgroundResource(R.drawable.btn_normal);
			imgSelect5s.setVisibility(View.GONE);
			break;

		case TAG_TIME_UP_VOLUME_5S:
			imgBtnOff.setBackgroundResource(R.drawable.btn_normal);
			imgSelectBtnOff.setVisibility(View.GONE);

			imgBtn3s.setBackgroundResource(R.drawable.btn_normal);
			imgSelectBtn3s.setVisibility(View.GONE);

			imgBtn5s.setBackgroundResource(R.drawable.btn_active);
			imgSelect5s.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The toggles change only the local selection state; nothing reaches the box until Save is
		// pressed.
		case R.id.btn_can_bang_am_thanh:
			if (imbAmThanh.isSelected()) {
				imbAmThanh.setSelected(false);
			} else {
				imbAmThanh.setSelected(true);
			}
			break;

		case R.id.btn_cham_diem:
			if (imbChamDiem.isSelected()) {
				imbChamDiem.setSelected(false);
			} else {
				imbChamDiem.setSelected(true);
			}
			break;

		case R.id.btn_cong_quang:
			if (imbCongQuang.isSelected()) {
				imbCongQuang.setSelected(false);
			} else {
				imbCongQuang.setSelected(true);
			}
			break;

		// Button quay lại
		case R.id.btn_general_back:

			// Back does nothing unless the host activity is an AdminControlActivity.
			if (getActivity() instanceof AdminControlActivity) {
				((AdminControlActivity) getActivity()).switchFragment("tab_general", null);
			}
			break;

		// Button Lưu
		case R.id.btn_save:
			save();
			break;

		case R.id.btn_sound_hdmi:
			if (imbHDMI.isSelected()) {
				imbHDMI.setSelected(false);
			} else {
				imbHDMI.setSelected(true);
			}
			break;

		case R.id.btn_tach_loi:
			if (imbTachLoi.isSelected()) {
				imbTachLoi.setSelected(false);
			} else {
				imbTachLoi.setSelected(true);
			}
			break;

		// The choice buttons update current_time_up_volume and the display; the value is sent only
		// by save.
		case R.id.rl_btn_off:
			current_time_up_volume = TAG_TIME_UP_VOLUME_OFF;
			selectTimeUpVolume(current_time_up_volume);
			break;

		case R.id.rl_btn_3s:
			current_time_up_volume = TAG_TIME_UP_VOLUME_3S;
			selectTimeUpVolume(current_time_up_volume);
			break;

		case R.id.rl_btn_5s:
			current_time_up_volume = TAG_TIME_UP_VOLUME_5S;
			selectTimeUpVolume(current_time_up_volume);
			break;

		default:
			break;
		}

	}

	/**
	 * Lưu cài đặt lên đầu thu
	 */
	private void save() {
		// Every field is assigned below before use, or the method returns first, so no partial
		// message is ever built.
		int cong_hdmi, cong_quang, can_bang_am_thanh, cham_diem, tach_loi, volume, step_up_down_volume, volume_autoplay;

		// Cổng HDMI
		if (imbHDMI.isSelected()) {
			cong_hdmi = 1;
		} else {
			cong_hdmi = 0;
		}

		// Cổng quang
		if (imbCongQuang.isSelected()) {
			cong_quang = 1;
		} else {
			cong_quang = 0;
		}

		// Cân bằng âm thanh
		if (imbAmThanh.isSelected()) {
			can_bang_am_thanh = 1;
		} else {
			can_bang_am_thanh = 0;
		}

		// Chấm điểm
		if (imbChamDiem.isSelected()) {
			cham_diem = 1;
		} else {
			cham_diem = 0;
		}

		// Tách lời
		if (imbTachLoi.isSelected()) {
			tach_loi = 1;
		} else {
			tach_loi = 0;
		}

		// Volume
		try {
			// Volume is clamped to 0..100 and the field is rewritten to match, for example "-5"
			// becomes 0 and "150" becomes 100; empty or non-numeric text shows a dialog and aborts
			// the save.
			volume = Integer.parseInt(edtVolume.getText().toString().trim());
			if (volume < 0) {
				edtVolume.setText("0");
				volume = 0;
			} else if (volume > 100) {
				edtVolume.setText("100");
				volume = 100;
			}
		} catch (Exception e) {
			AlertDialogUtils.showInfoDialog(getActivity(), "", getString(R.string.volume_invalid), false, null);
			return;
		}

		// Step up/down volume
		try {
			// The step is clamped to 1..10, so 0 or any negative value becomes 1; this is the
			// value Global.volumeStep later takes from the field.
			step_up_down_volume = Integer.parseInt(edtStepUpDownVolume.getText().toString().trim());
			if (step_up_down_volume <= 0) {
				step_up_down_volume = 1;
				edtStepUpDownVolume.setText("1");
			} else if (step_up_down_volume > 10) {
				edtStepUpDownVolume.setText("10");
				step_up_down_volume = 10;
			}
		} catch (Exception e) {
			AlertDialogUtils.showInfoDialog(getActivity(), "", getString(R.string.step_volume_invalid), false, null);
			return;
		}

		// Volume autoplay
		try {
			// Same 0..100 clamp and abort rule as the main volume, with its own error message.
			volume_autoplay = Integer.parseInt(edtAutoplayVolume.getText().toString().trim());
			if (volume_autoplay < 0) {
				edtAutoplayVolume.setText("0");
				volume_autoplay = 0;
			} else if (volume_autoplay > 100) {
				edtAutoplayVolume.setText("100");
				volume_autoplay = 100;
			}
		} catch (Exception e) {
			AlertDialogUtils.showInfoDialog(getActivity(), "", getString(R.string.auto_play_volume_invalid), false,
					null);
			return;
		}

		// Field cần lưu lên đầu thu
		String field = cong_hdmi + "," + cong_quang + "," + can_bang_am_thanh + "," + cham_diem + "," + tach_loi + ","
				+ volume + "," + step_up_down_volume + "," + volume_autoplay + "," + current_time_up_volume;

		// The message keeps the reply's field order, for example "1,0,1,1,0,80,5,60,3", so
		// settings that are loaded and saved without edits are sent back unchanged.
		SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 70, field);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static listener keeps later replies from reaching this fragment's views
		// after it is destroyed.
		SocketManager.onReceiveSoundInfo = null;
	}

}
