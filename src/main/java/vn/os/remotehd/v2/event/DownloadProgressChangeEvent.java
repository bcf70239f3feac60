/*
 * Carries a download id and its progress as public, unvalidated integer fields.
 */
package vn.os.remotehd.v2.event;

public class DownloadProgressChangeEvent {

    public int id;
    public int progress;

    public DownloadProgressChangeEvent(int id, int progress) {
        this.id = id;
        this.progress = progress;
    }
}
