/*
 * Plain holder for one page of AHVideo items, with its timestamp, next-page URL and a stored
 * length. list_length is set on its own, so nothing here keeps it equal to list.size().
 */
package vn.os.remotehd.v2.model;

import java.util.ArrayList;

public class AHModel {
  private  long timestamp;
  private  String next_url;
  private int list_length;
  private ArrayList<AHVideo> list;

  public ArrayList<AHVideo> getList() {
    return list;
  }

  public void setList(ArrayList<AHVideo> list) {
    this.list = list;
  }

  public int getList_length() {
    return list_length;
  }

  public void setList_length(int list_length) {
    this.list_length = list_length;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public String getNext_url() {
    return next_url;
  }

  public void setNext_url(String next_url) {
    this.next_url = next_url;
  }
}
