/*
 * Callback invoked with the Singer chosen from a singer list.
 */
package vn.os.remotehd.v2.listener;

import vn.os.remotehd.v2.model.Singer;

public interface ISingerFragListener {
    void onClickSinger(Singer singer);
}
