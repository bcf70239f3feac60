/*
 * Wraps the list of songs that ApiManager parses from each JSON reply.
 */
package vn.os.remotehd.v2.model;

import java.util.ArrayList;

public class MixCloud {
  private  ArrayList<MixCloudSong> data;

  public ArrayList<MixCloudSong> getData() {
    return data;
  }

  public void setData(ArrayList<MixCloudSong> data) {
    this.data = data;
  }
}
