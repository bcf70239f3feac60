/*
 * Shows the connected box's system details (version, disk, MAC address, database version) and
 * starts its software update. onCreate installs two static listeners on SocketManager;
 * onCreateView shows a loading spinner and sends request 66; the system-info listener later fills
 * the views and closes the spinner on the UI thread. The update listener turns step and status
 * reports into text in one reused info dialog, or into a final success alert. Received values are
 * also kept in fields so a recreated view can show them at once, and onDestroy clears both
 * listeners.
 */
package vn.os.remotehd.v2.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.DialogAdminLogin;
import vn.os.remotehd.v2.dialog.DialogFragmentAlert;
import vn.os.remotehd.v2.dialog.DialogUpdateDataInfo;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.dieukhien.UpdateSoftwareActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.sm.libs.XLog;
import vn.os.remotehd.v2.sm.libs.XUtil;

public class FragAdminSystemInfo extends Fragment implements View.OnClickListener {
	protected static final String TAG = FragAdminSystemInfo.class
			.getSimpleName();

	private TextView tvVersion, tvHdd, tvMacAddress, tvDbVersion;
	/**
	 * Last values received from the box. They start empty, so onCreateView leaves the version,
	 * disk and MAC rows untouched until a reply has arrived.
	 */
	String versionName = "", versionCode = "", releaseDate = "", hdd = "",
			mac = "", dbVersion = "";
	private ProgressDialogFullScreen dialogLoading;

	private DialogUpdateDataInfo dialogUpdateSoftware;

	private TableRow tabDbVersion;

	private Button btnUpdateSoftware;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The spinner is built here, before any view exists, because onCreateView shows it and the
		// system-info listener dismisses it.
		dialogLoading = new ProgressDialogFullScreen(getActivity());
		dialogLoading.setTitle(getString(R.string.dialog_loading_title));
		dialogLoading.setMessage(getString(R.string.dialog_loading_content));
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setCancelable(false);
		dialogLoading.setCanceledOnTouchOutside(true);

		// The listeners are static fields of SocketManager, so assigning here replaces whatever
		// another screen set. They are set in onCreate so they already exist when request 66 goes
		// out from onCreateView.
		SocketManager.onReceiveSystemInfo = new SocketManager.OnReceiveSystemInfo() {

			@Override
			public void onReceive(final String versionName, final String versionCode,
					final String releaseDate, final String hdd, final String mac,
					final String dbVersion, String datetime, String timezone) {
				XLog.d(TAG, "onReceiveSystemInfo ");
				if (getActivity() != null) {
					// Socket callbacks are posted to the UI thread before touching views; with no
					// activity attached the reply is dropped.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// isVisible guards the view fields. While the fragment is not visible
							// the whole reply is ignored, including the spinner dismissal and the
							// cached fields.
							if (isVisible()) {
								if (dialogLoading.isShowing()) {
									dialogLoading.dismiss();
								}
								FragAdminSystemInfo.this.versionName = versionName;
								FragAdminSystemInfo.this.versionCode = versionCode;
								FragAdminSystemInfo.this.releaseDate = releaseDate;
								FragAdminSystemInfo.this.hdd = hdd;
								FragAdminSystemInfo.this.mac = mac;
								FragAdminSystemInfo.this.dbVersion = dbVersion;
								// Version, disk and MAC are written only when both version name
								// and code are non-empty; for example, name "1.4" and code "14"
								// show "1.4 (14)".
								if (!TextUtils
										.isEmpty(FragAdminSystemInfo.this.versionName)
										&& !TextUtils
												.isEmpty(FragAdminSystemInfo.this.versionCode)) {
									tvVersion
											.setText(FragAdminSystemInfo.this.versionName
													+ " ("
													+ FragAdminSystemInfo.this.versionCode
													+ ")");
									tvHdd.setText(FragAdminSystemInfo.this.hdd);
									tvMacAddress
											.setText(FragAdminSystemInfo.this.mac);
								}

								// The database-version row is hidden whenever the box sends an
								// empty value.
								if (!TextUtils
										.isEmpty(FragAdminSystemInfo.this.dbVersion)) {
									tvDbVersion
											.setText(FragAdminSystemInfo.this.dbVersion);
									tabDbVersion.setVisibility(View.VISIBLE);
								} else {
									tabDbVersion.setVisibility(View.GONE);
								}
							}
						}
					});
				}
			}
		};

		SocketManager.onReceiveUpdateSoftWare = new SocketManager.OnReceiveUpdateSoftWare() {

			@Override
			public void onReceiveInfo(final int step, final int status,
					final String message) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String mesDisplay = "";
						// Steps 1 and 2 show the box's message as is. Step 3 picks the text by
						// status: 0 gives a localized error, 1 the box's message, 2 a localized
						// done text and 3 the success alert. Any other step or status pair leaves
						// the text empty.
						switch (step) {
						case 1:
							mesDisplay = message;
							break;
						case 2:
							mesDisplay = message;
							break;
						case 3:
							switch (status) {
							case 0:
								mesDisplay = getString(R.string.mess_update_software_error);
								break;
							case 1:
								mesDisplay = message;
								break;
							case 2:
								mesDisplay = getString(R.string.mess_done_script);
								break;

							// Final success closes the progress dialog and offers an alert whose
							// OK sends request 50. The return skips the info dialog below.
							case 3:
								if (dialogUpdateSoftware != null
										&& dialogUpdateSoftware.isShowing()) {
									dialogUpdateSoftware.dismiss();
								}

								DialogFragmentAlert dialogFragment = DialogFragmentAlert
										.newInstance(
												getString(R.string.update_software_success),
												true,
												new DialogFragmentAlert.OnDialogClickListener() {
													@Override
													public void onClickOk() {
														SocketManager
																.getInstance()
																.sendRequestControlBox(
																		getActivity(),
																		(short) 50);
													}

													@Override
													public void onClickCancel() {

													}
												});
								dialogFragment.show(
										getChildFragmentManager(),
										"frag_dialog_finish_update_software");
								return;
							default:
								break;
							}
							break;
						default:
							break;
						}
						// Status 3 at any step suppresses the info dialog.
						if (status != 3) {
							showUpdateSoftwareDialogInfo(mesDisplay);
						}

					}
				});
			}
		};
	}

	/**
	 * The dialog is created on first use and then reused: each call replaces its message and shows
	 * it only if hidden, so successive progress reports update one dialog in place.
	 */
	private void showUpdateSoftwareDialogInfo(String mesDisplay) {
		if (dialogUpdateSoftware == null) {
			dialogUpdateSoftware = new DialogUpdateDataInfo(getActivity(),
					R.style.Theme_Dialog);
		}
		if(dialogUpdateSoftware != null) {
			dialogUpdateSoftware.setMessage(mesDisplay);
		}
		if (!dialogUpdateSoftware.isShowing())
			dialogUpdateSoftware.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_admin_system_info, container,
				false);
		findView(v);

		// Re-renders values cached from an earlier reply, using the same rules as the system-info
		// listener.
		if (!TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(versionCode)) {
			tvVersion.setText(versionName + " (" + versionCode + ")");
			tvHdd.setText(hdd);
			tvMacAddress.setText(mac);
		}

		if (!TextUtils.isEmpty(dbVersion)) {
			tvDbVersion.setText(dbVersion);
			tabDbVersion.setVisibility(View.VISIBLE);
		} else {
			tabDbVersion.setVisibility(View.GONE);
		}
		if ("karaoke" == Constant.BUILD_PAD_10) {
			btnUpdateSoftware.setVisibility(View.VISIBLE);
		} else {
			btnUpdateSoftware.setVisibility(View.GONE);
		}

		// The extra payload is pipe-separated: a leading 2, then this app's versionName and
		// versionCode, e.g. "2|1.4|14". If the package lookup fails it stays null and is sent as
		// null.
		String extraMessage = null;
		try {
			PackageInfo pInfo = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			extraMessage = "2|" + pInfo.versionName + "|" + pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Shown before the request, so the screen stays blocked until the system-info listener
		// dismisses it.
		dialogLoading.show();
		SocketManager.getInstance().sendRequestControlBox(getActivity(),
				(short) 66, extraMessage);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void findView(View v) {
		tvVersion = (TextView) v.findViewById(R.id.tv_version);
		tvHdd = (TextView) v.findViewById(R.id.tv_hdd);
		tvMacAddress = (TextView) v.findViewById(R.id.tv_mac);
		tvDbVersion = (TextView) v.findViewById(R.id.tv_db_version);
		tabDbVersion = (TableRow) v.findViewById(R.id.tab_db_version);
		v.findViewById(R.id.btn_update).setOnClickListener(this);
		v.findViewById(R.id.btn_general_back).setOnClickListener(this);
		v.findViewById(R.id.btn_debug).setOnClickListener(this);
		btnUpdateSoftware = (Button) v.findViewById(R.id.btn_update_software);
		btnUpdateSoftware.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_debug:
			showDialogDebug();
			break;
		case R.id.btn_general_back:
			if (getActivity() instanceof AdminControlActivity) {
				((AdminControlActivity) getActivity()).switchFragment(
						"tab_general", null);
			}
			break;
		// Request 61 is sent only after a network check and a confirmation in the alert; without a
		// connection only a toast appears.
		case R.id.btn_update:
			if (XUtil.hasNetworkConnection(getActivity())) {
				DialogFragmentAlert dialogFragment = DialogFragmentAlert
						.newInstance(
								getString(R.string.mess_update_software_warning),
								true, new DialogFragmentAlert.OnDialogClickListener() {
									@Override
									public void onClickOk() {
										SocketManager
												.getInstance()
												.sendRequestControlBox(
														getActivity(),
														(short) 61);
									}

									@Override
									public void onClickCancel() {

									}
								});
				dialogFragment.show(getChildFragmentManager(),
						"frag_dialog_update_software");
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.not_connect_net_work),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_update_software:
			showDialogUpdateSoftware();
			break;
		default:
			break;
		}
	}

	/**
	 * The debug screen opens only if the typed password equals Constant.PASSWORD_DEBUG and the
	 * host is AdminControlActivity. Otherwise the dialog stays open, with a toast on a wrong
	 * password.
	 */
	private void showDialogDebug() {
		final DialogAdminLogin dialog = new DialogAdminLogin(getActivity(),
				R.style.Theme_Dialog);
		dialog.setTitle(getString(R.string.debug_mode));
		dialog.setOnDialogAdminLoginListener(new DialogAdminLogin.OnDialogAdminLoginListener() {

			@Override
			public void onLoginAdmin(String pass) {
				if (pass.equals(Constant.PASSWORD_DEBUG)) {
					if (getActivity() instanceof AdminControlActivity) {
						((AdminControlActivity) getActivity()).switchFragment(
								"tab_debug", null);
						dialog.dismiss();
					}
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.login_error), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Opens UpdateSoftwareActivity, which is separate from the box update driven by request 61.
	 */
	private void showDialogUpdateSoftware() {
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(),
					UpdateSoftwareActivity.class);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static listeners stops later socket replies from reaching this fragment's
		// views after it is destroyed.
		SocketManager.onReceiveSystemInfo = null;
		SocketManager.onReceiveUpdateSoftWare = null;
	}
}
