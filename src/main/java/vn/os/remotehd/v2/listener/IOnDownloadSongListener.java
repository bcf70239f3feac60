/*
 * Callbacks for a song download's completion, progress, missing IP, or error.
 */
package vn.os.remotehd.v2.listener;

public interface IOnDownloadSongListener {

    void onDownloaded();

    void OnUpdateProgress(int progress);

    void onNoIp();

    void onDownloadError();
}
