/*
 * Carries one song id as a public field and nothing else.
 */
package vn.os.remotehd.v2.event;

public class UpdateSongNotLocalEvent {

    public int songId;

    public UpdateSongNotLocalEvent(int songId) {
        this.songId = songId;
    }
}
