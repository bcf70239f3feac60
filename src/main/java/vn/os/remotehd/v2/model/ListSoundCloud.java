/*
 * Holds a list of SoundCloud tracks; the only constructor takes that list, so there is no
 * no-argument constructor.
 */
package vn.os.remotehd.v2.model;

import java.util.ArrayList;

public class ListSoundCloud {
  private ArrayList<SoundCloud> tracks;

  public ArrayList<SoundCloud> getTracks() {
    return tracks;
  }

  public void setTracks(ArrayList<SoundCloud> tracks) {
    this.tracks = tracks;
  }
public ListSoundCloud(ArrayList<SoundCloud>tracks){
  this.tracks = tracks;
}
}
