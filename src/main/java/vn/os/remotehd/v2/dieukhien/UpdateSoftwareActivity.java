/*
 * Checks a remote endpoint for a newer build, offers it, downloads the package into app storage
 * and launches the system installer. doOnCreate posts the current version code; the JSON reply
 * either opens a dialog with the new version name and changelog, whose OK starts downloadFile, or
 * shows the server's message with an OK that closes the screen. DownloadManager callbacks then
 * drive three status lines: download percentage, completion or error, and a low-storage notice.
 * Every UI change made from a download callback is posted to the main thread and skipped once
 * isLive is false, and onDestroy calls stop on the shared DownloadManager.
 */
package vn.os.remotehd.v2.dieukhien;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.os.remotehd.v2.BuildConfig;
import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.api.ApiManager;
import vn.os.remotehd.v2.api.ApiResponse;
import vn.os.remotehd.v2.manager.DownloadManager;
import vn.os.remotehd.v2.sm.libs.XLog;
import vn.os.remotehd.v2.utils.AlertDialogUtils;
import vn.os.remotehd.v2.utils.IOnDialogClickListener;

public class UpdateSoftwareActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = UpdateSoftwareActivity.class.getName();
    /**
     * tvStep1 shows the checking and low-storage states, tvStep2 check errors and download
     * progress, tvStep3 the download result or error.
     */
    private TextView tvStep1;
    private TextView tvStep2;
    private TextView tvStep3;
    private Button btnOkCancel;

    @Override
    protected void onAppKilled() {
        // When the BaseActivity hook reports the app was killed, the user is sent to
        // LoadingActivity instead of staying on this screen.
        startActivity(new Intent(this, LoadingActivity.class));
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        setContentView(R.layout.activity_update_software);
        findView();
        tvStep1.setText("Checking...");
        // The check starts right away, so each creation of this screen sends one update request.
        startThreadCheckUpdate();
    }

    View rootView;

    private void findView() {
        rootView = findViewById(R.id.rootview);
        findViewById(R.id.btn_back).setOnClickListener(this);
        btnOkCancel = (Button) findViewById(R.id.btn_ok_cancel);
        btnOkCancel.setOnClickListener(this);

        tvStep1 = (TextView) findViewById(R.id.tv_step_1);
        tvStep2 = (TextView) findViewById(R.id.tv_step_2);
        tvStep3 = (TextView) findViewById(R.id.tv_step_3);
    }

    private void startThreadCheckUpdate() {

        HashMap<String, String> params = new HashMap<>();
        // Sends the integer build version code, converted to a string form value.
        params.put("version", String.valueOf(BuildConfig.VERSION_CODE));
        ApiManager.post("http://api.remote-updates.example/app/update/remote", params, new ApiManager.CompleteListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!response.isError()) {
                    XLog.d(" responseData: " + response.getData().toString());
                    try {
                        JSONObject jsonObject = new JSONObject(response.getData().toString());
                        // getInt and getString throw JSONException when a key is missing or has
                        // the wrong type; the catch only prints the trace, so the screen stays at
                        // "Checking..." with no dialog.
                        final int update = jsonObject.getInt("update");
                        XLog.d(" update: " + update);
                        // Phiên bản hiện tại thấp hơn phiên bản trên server.
                        if (update > 0) {
                            final String versionName = jsonObject.getString("version_name");
                            final int versionCode = jsonObject.getInt("version_code");
                            String changeLog = jsonObject.getString("changelog");
                            final String url = jsonObject.getString("url");
                            final String md5 = jsonObject.getString("checksum");
                            // OK starts the download; cancel takes no further action, leaving the
                            // screen open at "Checking...".
                            AlertDialogUtils.showInfoDialog(UpdateSoftwareActivity.this,
                                    versionName, changeLog, true, new IOnDialogClickListener() {
                                        @Override
                                        public void onClickOk() {
                                            downloadFile(url, md5);
                                        }

                                        @Override
                                        public void onClickCancel() {

                                        }
                                    });
                        } // Phiên bản hiện tại đã bằng hoặc cao hơn phiên bản trên
                        // server
                        else {
                            // Thông báo không có phiên bản mới.
                            String message = jsonObject.getString("message");
                            // OK closes this screen; cancel takes no further action.
                            AlertDialogUtils.showInfoDialog(UpdateSoftwareActivity.this,
                                    getString(R.string.info), message, false, new IOnDialogClickListener() {
                                        @Override
                                        public void onClickOk() {
                                            finish();
                                        }

                                        @Override
                                        public void onClickCancel() {

                                        }
                                    });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (isLive) {
                    // A failed request shows its message in the second status line, only while the
                    // activity is live.
                    tvStep2.setText(response.getMessage());
                }
            }
        });
    }


    private void downloadFile(String url, String md5) {

        // The package is saved as tablet.apk in the app's private files directory; onDownloaded
        // rebuilds the same path and name, so the two must stay in step.
        final String path = getFilesDir().getAbsolutePath();
        String file = path + "/tablet.apk";
        DownloadManager.getInstance().startDownloadUrl(url, md5, file, new DownloadManager.DownloadManagerCallBack() {

            @Override
            public void onDownloadProgress(final int progress) {
                // Progress arrives as a whole percent, e.g. 42 shows as the downloading label
                // followed by ": 42%".
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLive) {
                            tvStep2.setText(getString(R.string.downloading) + ": " + progress + "%");
                        }
                    }
                });
            }

            @Override
            public void onDownloading() {

            }

            @Override
            public void onDownloaded() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLive) {
                            tvStep3.setText(getString(R.string.sync_success));
                            btnOkCancel.setText(getString(R.string.btn_ok));

                            File sourceFile = new File(path, "tablet.apk");
                            // Makes the file readable by all users, so the installer can open it
                            // from private storage when handed a plain file URI.
                            sourceFile.setReadable(true, false);
                            XLog.d(TAG, "install file: " + sourceFile.getAbsolutePath());

                            Intent modifyIntent = new Intent(Intent.ACTION_VIEW);
                            modifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Above API 23 a FileProvider content URI with a read grant replaces
                            // the file URI, which cannot be passed to other apps on API 24 and up;
                            // the authority, package name plus ".update.provider", must match the
                            // provider's declared authority.
                            if (Build.VERSION.SDK_INT > 23) {
                                Uri contentUri = FileProvider.getUriForFile(
                                        UpdateSoftwareActivity.this,
                                        getPackageName() + ".update.provider",
                                        sourceFile);
                                modifyIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                modifyIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            } else {
                                modifyIntent.setDataAndType(Uri.fromFile(sourceFile), "application/vnd.android.package-archive");
                            }
                            // FLAG_ACTIVITY_NEW_TASK set above starts the installer in its own
                            // task.
                            startActivity(modifyIntent);
                        }
                    }
                });
            }

            @Override
            public void onDownloadError(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLive) {
                            tvStep3.setText(message);
                        }
                    }
                });
            }

            @Override
            public void onStorageNotEnough() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLive) {
                            // Low storage is reported in the first status line, where the check
                            // state was shown.
                            tvStep1.setText(getString(R.string.sync_not_enough_memory));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Both buttons just close the screen; relabelling this button to OK after the download
            // does not change what it does.
            case R.id.btn_ok_cancel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared DownloadManager when the screen is destroyed, because its callbacks
        // refer to this activity.
        DownloadManager.getInstance().stop();
    }
}
