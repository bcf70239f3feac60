/*
 * Shows songs that a control box reports from a USB source, fetched over the socket connection
 * rather than from a local database. loadData sends command 101 carrying the current list size and
 * 100. The box's reply reaches onReceiverSongs because the fragment registers itself in
 * SocketManager's static callback field when its view is built. Each reply updates the total and
 * page count, shows or hides the no-data message, and appends the names it carries.
 */
package vn.os.remotehd.v2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.adapter.SongViewPageAdapter;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.Song;

public class SongUsbFragment extends SongBaseFragment implements
        SocketManager.OnReceiverUsb {

    SongViewPageAdapter songViewPageAdapter;
    ArrayList<Song> listSongs = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);

        tvStatus.setText(getString(R.string.no_data_usb));

        // The field is static, so only the most recently built view receives replies.
        SocketManager.onReceiverUsb = this ;

        songViewPageAdapter = new SongViewPageAdapter(getChildFragmentManager(),listSongs);
        viewPager.setAdapter(songViewPageAdapter);

        // totalPage is still zero before the first reply arrives, so the label starts at "0/0".
        if (totalPage == 0){
            mainActivity.setTvPageText("0/"+totalPage);
        } else {
            mainActivity.setTvPageText("1/"+totalPage);
        }

        loadData();

        return view;
    }

    @Override
    public void loadData() {
        // A zero total also sends a request, because the total is only known after a reply
        // arrives. Each request starts from the current list size.
        if ((listSongs.size() < totalSong) || totalSong == 0){
            String data = listSongs.size() + "," + 100;
            SocketManager.getInstance().sendRequestControlBox(getActivity(),
                    (short) 101, data);
        }
    }

    @Override
    public void onReceiverSongs(String line) {
        // The reply is colon-separated: field 1 is the total, field 2 an index, and fields from 3
        // on are song names. Parsing expects at least three fields, and fields 1 and 2 must be
        // integers, or parseInt throws.
        String fields[] = line.split(":");
        totalSong = Integer.parseInt(fields[1]);
        // Rounds up, so a partial last page still counts as a page.
        totalPage = totalSong / Constant.NUMBER_SONG_ONE_PAGE;
        if ((totalSong % Constant.NUMBER_SONG_ONE_PAGE)>0) totalPage++;
        if (totalPage == 0){
            mainActivity.setTvPageText("0/"+totalPage);
        } else {
            mainActivity.setTvPageText("1/"+totalPage);
        }
        int indexID = Integer.parseInt(fields[2]);
        // This callback may run off the UI thread, so the list that the pager reads and every view
        // change are posted through runOnUiThread.
        if (totalSong == 0) {
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    listSongs.clear();
                    tvStatus.setVisibility(View.VISIBLE);

                    songViewPageAdapter.notifyDataSetChanged();
                }
            });
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvStatus.setVisibility(View.GONE);
                    }
                });
            }

        }

        // Names are appended only when the index is positive; otherwise the reply just updates the
        // counts and the status text.
        if (indexID > 0) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 3; i < fields.length; i++) {
                            Song song = new Song();
                            // Ids follow list position, starting at 1, because the reply carries
                            // names only.
                            song.setId(listSongs.size() + 1);
                            song.setName(fields[i]);
                            song.setType(3);
                            listSongs.add(song);
                        }
                        songViewPageAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
