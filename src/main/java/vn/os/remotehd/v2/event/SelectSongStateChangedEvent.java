/*
 * Carries a song id with type and state integers as public, unvalidated fields set once by the
 * constructor.
 */
package vn.os.remotehd.v2.event;

public class SelectSongStateChangedEvent {

    public int songId;
    public int type;
    public int state;

    public SelectSongStateChangedEvent(int songId, int type, int state) {
        this.songId = songId;
        this.type = type;
        this.state = state;
    }
}
