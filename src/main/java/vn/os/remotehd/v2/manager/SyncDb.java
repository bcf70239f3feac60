/*
 * Runs one song-database download at a time and reports it through one progress notification and
 * an optional SyncDbCallBack. syncData refuses to start while a download is running or when the
 * cache directory lacks free space, then hands a listener to Tools.downloadSongDatabase. When the
 * download finishes, the listener asks DbConnectionSongBook to replace the database from temp.db
 * in the cache directory, clears isDownloading and updates the notification. The callback field
 * may be swapped or cleared at any time, because each event checks it for null first.
 */
package vn.os.remotehd.v2.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.boxcontrol.Tools;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.listener.IOnDownloadSongListener;
import vn.os.remotehd.v2.sm.libs.XLog;

public class SyncDb {
    /**
     * Every notify call uses this one id, so each progress update replaces the previous
     * notification instead of adding a new one.
     */
    private static final int ID_NOTIFICATION = 12345;

    public SyncDbCallBack getSyncDbCallBack() {
        return syncDbCallBack;
    }

    public void setSyncDbCallBack(SyncDbCallBack syncDbCallBack) {
        this.syncDbCallBack = syncDbCallBack;
    }

    private SyncDbCallBack syncDbCallBack;

    private Context context;
    private static SyncDb instance;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Set before the download starts and cleared in onDownloaded, onDownloadError and onNoIp;
     * progress updates leave it set.
     */
    private boolean isDownloading;

    public static SyncDb getInstance() {
        if (instance == null)
            instance = new SyncDb();
        return instance;
    }

    public SyncDb() {
        context = App.getInstance().getApplicationContext();
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder is created once and reused; showNotification overwrites its text and
        // progress on each call.
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.sync_db))
                    .setContentText(context.getString(R.string.downloading))
                    .setSmallIcon(R.drawable.ic_launcher);
    }

    public void syncData() {
        if(isDownloading){
            if(syncDbCallBack != null)
                syncDbCallBack.onDownloading();
            return;
        }
        if (!checkFreeStorage()) {
            if (syncDbCallBack != null)
                syncDbCallBack.onStorageNotEnough();
            return;
        }
        isDownloading = true;
        // The flag is raised before the asynchronous call, so a second syncData that arrives
        // meanwhile takes the onDownloading branch.
        Tools.downloadSongDatabase(context, new IOnDownloadSongListener() {
            @Override
            public void onDownloaded() {
                // Cleared before the replace step, so a syncData call made from one of the
                // callbacks below can start a new download.
                isDownloading = false;
                // luu lai file db.
                String tempPath = context.getCacheDir().getAbsolutePath() + "/temp.db";
                DbConnectionSongBook ctrlDb = new DbConnectionSongBook(context);
                // When replacement fails, it is reported as a failed download.
                boolean isComplete = ctrlDb.replaceDataBase(tempPath);
                if (isComplete) {
                    // Reset only after a successful replace; a failed replace leaves it unchanged.
                    App.getInstance().setIsFirstTimeOpenApp(0);
                    showNotification(context.getString(R.string.sync_success), 100, 100);
                    if (syncDbCallBack != null)
                        syncDbCallBack.onDownloadedDb();
                } else {
                    showNotification(context.getString(R.string.sync_fail), 100, 0);
                    if (syncDbCallBack != null)
                        syncDbCallBack.onDownloadDbError();
                }
            }

            @Override
            public void onDownloadError() {
                isDownloading = false;
                showNotification(context.getString(R.string.sync_fail), 100, 0);
                if (syncDbCallBack != null)
                    syncDbCallBack.onDownloadDbError();
            }

            @Override
            public void OnUpdateProgress(int mProgress) {
                showNotification(context.getString(R.string.dialog_download_text), 100, mProgress);
                if (syncDbCallBack != null)
                    syncDbCallBack.onUpdateProgressDb(mProgress);
            }

            @Override
            public void onNoIp() {
                // No notification is posted here, unlike the other end states.
                isDownloading = false;
                if (syncDbCallBack != null)
                    syncDbCallBack.onNoIpDb();
            }
        });
    }

    private void showNotification(String text, int size, int progressDownload) {
        // For example, a failure shows the sync_fail text followed by " [0%]" with an empty bar,
        // and success shows " [100%]" with a full bar.
        mBuilder.setContentText(text + " [" + progressDownload + "%]");
        mBuilder.setProgress(size, progressDownload, false);
        mNotifyManager.notify(ID_NOTIFICATION, mBuilder.build());
    }

    private boolean checkFreeStorage() {
        StatFs stat = new StatFs(context.getCacheDir().getAbsolutePath());
        long blockSize = 0;
        long availableBlocks = 0;
        long availableStorage;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }else{
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Both operands are long, so the product is computed in 64 bits on either API path. With
        // 4096-byte blocks and 12800 free blocks the product is 52428800, which is not strictly
        // greater than the limit, so the check fails.
        availableStorage = availableBlocks * blockSize;
        XLog.d("SyncData", "File size: 52428800 - Free: " + availableStorage);
        return availableStorage > 52428800L;
    }

    public interface SyncDbCallBack {
        public void onDownloading();

        public void onDownloadedDb();

        public void onDownloadDbError();

        public void onNoIpDb();

        public void onUpdateProgressDb(int percent);

        public void onStorageNotEnough();
    }
}
