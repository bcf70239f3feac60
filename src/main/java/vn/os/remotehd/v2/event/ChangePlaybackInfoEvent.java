/*
 * Mutable holder for a playback snapshot: player state, volume, mute, vocalSinger and the current
 * SongPlay. The constructor sets all five values together, and plain getters and setters read or
 * replace each one on its own. No value is checked or bounded, and currentSong may be null.
 * Senders and readers must therefore agree on what each integer means.
 */
package vn.os.remotehd.v2.event;

import vn.os.remotehd.v2.model.SongPlay;

public class ChangePlaybackInfoEvent {

    int playerState;
    int volume;
    int mute;
    int vocalSinger;
    SongPlay currentSong;

    public ChangePlaybackInfoEvent(int playerState, int volume, int mute, int vocalSinger, SongPlay currentSong) {
        this.playerState = playerState;
        this.volume = volume;
        this.mute = mute;
        this.vocalSinger = vocalSinger;
        this.currentSong = currentSong;
    }

    public int getPlayerState() {
        return playerState;
    }

    public void setPlayerState(int playerState) {
        this.playerState = playerState;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public int getVocalSinger() {
        return vocalSinger;
    }

    public void setVocalSinger(int vocalSinger) {
        this.vocalSinger = vocalSinger;
    }

    public SongPlay getCurrentSong() {
        return currentSong;
    }

    public void setCurrentSong(SongPlay currentSong) {
        this.currentSong = currentSong;
    }
}
