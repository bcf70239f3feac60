/*
 * Lists the files on a USB drive attached to a remote control box, fetched page by page over
 * SocketManager rather than from a local database. loadMore sends request code 101 with
 * "start,limit", and the box's reply arrives in onReceiverSongs as a colon-separated string. Each
 * file name in it is appended as a type 3 Song whose id is its 1-based position. The fragment sets
 * itself as SocketManager.onReceiverUsb when its view is created, and each onResume clears the
 * list and asks for the first page again. Tapping a row sends request code 102 with its 1-based
 * position, and playback and queue callbacks redraw the matching rows.
 */
package vn.os.remotehd.v2.vertical.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.vertical.adapter.RecyclerSongUsbAdapter;

public class SongUsbFragment extends SongBaseFragment implements RecyclerSongUsbAdapter.OnSongUsbClickListener,SocketManager.OnReceiverUsb {
	private static final String TAG = "SongUsbFragment";

	private RecyclerSongUsbAdapter songUsbAdapter;
	private View v;
	/**
	 * File names in the order received; a row's index plus one equals its id and the position sent
	 * when it is tapped.
	 */
	private ArrayList<Song> listSongs = new ArrayList<Song>();
	int total = 0;
	/**
	 * End of the range last requested, checked by loadMore before it sends another request.
	 */
	int offSet = 0;

	public SongUsbFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = createView(inflater);
		songUsbAdapter = new RecyclerSongUsbAdapter(getActivity(), listSongs);
		songUsbAdapter.setOnSongClickListener(this);
		listViewSong = (RecyclerView) v.findViewById(R.id.listview);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listViewSong.setLayoutManager(mLayoutManager);
		SimpleItemAnimator animator = (SimpleItemAnimator) listViewSong.getItemAnimator();
		animator.setSupportsChangeAnimations(false);
		listViewSong.setHasFixedSize(true);
		listViewSong.setAdapter(songUsbAdapter);
		listViewSong.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (recyclerView.getAdapter().getItemCount() != 0) {
					int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
					if (lastVisibleItemPosition != -1 && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
						// last item fully visible: load the next page
						loadMore();
					}
				}
			}
		});
		// Replies from the box reach this fragment through this static listener.
		SocketManager.onReceiverUsb = this;
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts over: the list is cleared and the adapter told before total and
		// offSet go back to 0, which lets loadMore send the first request.
		listSongs.clear();
		songUsbAdapter.notifyDataSetChanged();
		total = 0;
		offSet = 0;
		loadMore();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void loadMore() {
		// total 0 means the size is not yet known, so the request still goes out. Once the loaded
		// count reaches total, paging stops. offSet is how far the names asked for reach: while
		// the reply to a request is awaited, the same offset is not asked for again.
		if (total != 0 && listSongs.size() >= total || offSet > listSongs.size()) {
			return;
		}
		int limit = 10;
		// E.g. with 20 names loaded the data is "20,10" and offSet becomes 30, so further scrolls
		// send nothing until the reply brings the list to 30 rows.
		String data = listSongs.size() + "," + limit;
		offSet = listSongs.size() + limit;
		SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 101, data);
	}

	@Override
	public void onReceiverSongs(String songs) {
		// Fields as parsed: index 1 is the total number of files, index 2 the USB count, and the
		// names start at index 3. E.g. "2:12:1:a.mp4:b.mp4" sets total to 12 and adds two rows.
		String[] infos = songs.split(":");
		int nFile = Integer.parseInt(infos[0]);
		total = Integer.parseInt(infos[1]);
		final int numUsb = Integer.parseInt(infos[2]);
		// Parsing comes first, so total is updated even when no activity is attached.
		if(getActivity() == null){
			return;
		}
		// The list the adapter shows changes on the main thread, and the status is set after it.
		// A total of 0 empties the list and the view.
		if (total == 0) {

			total = 0;
			offSet = 0;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listSongs.clear();
					songUsbAdapter.notifyDataSetChanged();
				}
			});
		}
		else {
			// Names are added only when the USB count is positive; ids continue from the current
			// size, e.g. the 21st name gets id 21.
			if (numUsb > 0) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (int i = 3; i < infos.length; i++) {
							Song songUsb = new Song();
							songUsb.setId(listSongs.size() + 1);
							songUsb.setName(infos[i]);
							songUsb.setType(3);
							listSongs.add(songUsb);
						}
						songUsbAdapter.notifyDataSetChanged();
					}
				});
			}
		}
		// Posted after the list update, so on the main thread it runs once the rows have been
		// added or cleared and sees the new size.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				//Set status
				if(SongUsbFragment.this.listSongs.size() > 0) {
					setTextStatusInVi();
				}else{
					setTextStatus(getString(R.string.no_data_usb));
				}
			}
		});
	}

	@Override
	public void onSongUsbClick(Song song, int position) {
		// Sends the 1-based row position, e.g. tapping the first row sends "1,1"; the leading 1 is
		// fixed.
		String data = "1," + (position + 1);
		SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 102, data);
	}

	@Override
	public void refreshData() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					songUsbAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onSelecteSongStateChanged(int id, int type, int state) {
		super.onSelecteSongStateChanged(id, type, state);
		// Redraws the row for the changed song plus any row that is also in Global.playQueue.
		for (int i = 0; i < listSongs.size(); i++) {
			Song song = listSongs.get(i);
			if (song.getId() == id && song.getType() == type) {
				songUsbAdapter.notifyItemChanged(i);
			}
			checkPositionPlayList(song, i);
		}
	}

	@Override
	public void onSongPlayingChanged() {
		super.onSongPlayingChanged();
		// With nothing playing, every row is redrawn; otherwise only the matching row and queued
		// rows are redrawn.
		if (Global.playingSong == null) {
			songUsbAdapter.notifyDataSetChanged();
		}
		else {
			for (int i = 0; i < listSongs.size(); i++) {
				Song song = listSongs.get(i);
				if (song.getId() == Global.playingSong.getId() && song.getType() == Global.playingSong.getType()) {
					songUsbAdapter.notifyItemChanged(i);
				}
				checkPositionPlayList(song, i);
			}
		}
	}

	private void checkPositionPlayList(Song song, int position) {
		for (SongPlay item : Global.playQueue) {
			if (song.getId() == item.getId() && song.getType() == item.getType()) {
				songUsbAdapter.notifyItemChanged(position);
			}
		}
	}

	@Override
	public Song getAutorunSong() {
		// Always returns null, so no USB file is offered for autorun.
		return null;
	}

}
