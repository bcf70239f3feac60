/*
 * Fills ListView rows with songs from the list given to the constructor, marking each row against
 * the shared Global.playingSong and Global.playQueue. getView inflates or reuses a row and resets
 * its icons and colours. The playing check and the queue scan then override that reset state, so a
 * queue match wins over the playing mark. The scan also writes back into matched type 1 songs, and
 * each bind records the song id's row in hashSongPosition. A row tap goes to the single listener
 * set through setOnSongClickListener, with the song and its position.
 */
package vn.os.remotehd.v2.vertical.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;

/**
 * Class adapter dùng để hiển thị UI cho listview từ list data được truyền vô constructor
 */
public class SongUsbAdapter extends BaseAdapter {
	protected static final String TAG = SongAdapter.class.getSimpleName();
	private Context mContext;
	/**
	 * Keeps the caller's list reference rather than a copy when one is given; a null list leaves
	 * this empty list and a count of zero.
	 */
	private List<Song> mListSong = new ArrayList<Song>();
	private LayoutInflater mInflater;
	/**
	 * When set and different from a song's singer name, the row shows that singer with an "ft "
	 * prefix. The constructor sets it to null, so until a caller assigns it every row shows the
	 * plain upper-case name.
	 */
	public String singer_name = "";
	/**
	 * Maps a song id to the last row position bound for it; a duplicate id keeps only the latest
	 * position.
	 */
	protected Hashtable<Integer, Integer> hashSongPosition = new Hashtable<Integer, Integer>();

	public SongUsbAdapter(Context context, List<Song> listData) {

		this.mContext = context;
		singer_name = null;

		mInflater = LayoutInflater.from(mContext);
		if (listData != null) {
			mListSong = listData;
		}
	}

	@Override
	public int getCount() {
		return mListSong.size();
	}

	@Override
	public Object getItem(int location) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tvSongName1, tvSingerName1;

		LinearLayout llSong1;
		LinearLayout llIconSelect1, llIconSelected1, llIconPlaying1;

		ImageView lineSong1;
		TextView tvSelect1, tvSelectedSongIndex;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		View view = convertView;
		// A new row has its child views looked up once and kept in the tag, so recycled rows skip
		// findViewById.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_song_vertical, null);
			holder = new ViewHolder();
			holder.tvSongName1 = (TextView) view.findViewById(R.id.tv_song_name_1);
			holder.tvSingerName1 = (TextView) view.findViewById(R.id.tv_singer_name_1);
			holder.llSong1 = (LinearLayout) view.findViewById(R.id.ll_song_1);
			holder.llIconSelect1 = (LinearLayout) view.findViewById(R.id.ll_icon_select_1);
			holder.llIconSelected1 = (LinearLayout) view.findViewById(R.id.ll_icon_selected_1);
			holder.lineSong1 = (ImageView) view.findViewById(R.id.line_song_1);
			holder.tvSelect1 = (TextView) view.findViewById(R.id.tv_select_1);
			holder.tvSelectedSongIndex = (TextView) view.findViewById(R.id.tv_selected_song_index);
			holder.llIconPlaying1 = (LinearLayout) view.findViewById(R.id.ll_icon_playing_1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A position past the end of the list gets a hidden row instead of an exception.
		if (mListSong.size() <= position) {
			view.setVisibility(View.GONE);
			return view;
		}

		final Song item = mListSong.get(position);
		hashSongPosition.put(item.getId(), position);

		// The title becomes lower case with only the first letter raised, e.g. "MY SONG" gives "My
		// song". An empty name stays empty.
		StringBuilder sb = new StringBuilder( item.getName().toLowerCase(Locale.ENGLISH) );
		if (sb.length() > 0) sb.setCharAt(0, Character.toUpperCase( sb.charAt(0) ) );
		String songName = sb.toString();
		holder.tvSongName1.setText(songName);

		if (item.getSingerName() != null) {
			// With singer_name "A", a song by "b" reads "ft B" while a song by "A" reads "A".
			if (singer_name != null && !singer_name.equals(item.getSingerName())) {
				holder.tvSingerName1.setText("ft " + item.getSingerName().toUpperCase(Locale.ENGLISH));
			} else {
				holder.tvSingerName1.setText(item.getSingerName().toUpperCase(Locale.ENGLISH));
			}
		}

		// set background for row
		if (position % 2 == 0) {
			// Even positions get a light blue tint and odd ones white; the playing and queued
			// checks below may replace this with yellow.
			holder.llSong1.setBackgroundColor(Color.argb(255, 239, 249, 251));
		} else {
			holder.llSong1.setBackgroundColor(Color.WHITE);
		}

		// State is reset on every bind because a recycled row may still show the icons and colours
		// of its previous song.
		holder.llIconSelect1.setVisibility(View.VISIBLE);
		holder.llIconSelected1.setVisibility(View.GONE);
		holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
		holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));

		// set selected
		holder.llIconSelect1.setVisibility(View.VISIBLE);
		holder.llIconSelected1.setVisibility(View.GONE);
		holder.llIconPlaying1.setVisibility(View.GONE);

		// mark the song in playing
		if (Global.playingSong != null && Global.playingSong.getType() == item.getType() && Global.playingSong.getId() == item.getId()) {
			holder.llSong1.setBackgroundColor(Color.argb(255, 254, 230, 108));

			holder.llIconSelected1.setVisibility(View.GONE);
			holder.llIconSelect1.setVisibility(View.GONE);
			holder.llIconPlaying1.setVisibility(View.VISIBLE);
			holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
			holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
		}

		if (Global.playQueue != null && Global.playQueue.size() > 0) {

			// The loop does not stop at a match, so a song queued twice shows its last index: for
			// queue [A, B, A], row A shows "3". Only types 1 and 3 are matched.
			for (int i = 0; i < Global.playQueue.size(); i++) {
				SongPlay sp = Global.playQueue.get(i);

				if (sp.getType() == 1 && sp.getId() == item.getId() && item.getType() == 1) {

					holder.llSong1.setBackgroundColor(Color.argb(255, 254, 230, 108));

					// selected state and selected song index
					holder.llIconSelected1.setVisibility(View.VISIBLE);
					holder.llIconSelect1.setVisibility(View.GONE);
					holder.llIconPlaying1.setVisibility(View.GONE);
					holder.tvSelectedSongIndex.setText("" + (i + 1));
					holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
					holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
					// Changes the Song object in the caller's list, not only the row.
					item.setLocal(1);
				} else if (sp.getType() == 3 && item.getType() == 3 && item.getId() == sp.getId()) {
					// set selected state selected song index
					holder.llSong1.setBackgroundColor(Color.argb(255, 254, 230, 108));

					holder.llIconSelected1.setVisibility(View.VISIBLE);
					holder.llIconSelect1.setVisibility(View.GONE);
					holder.llIconPlaying1.setVisibility(View.GONE);
					holder.tvSelectedSongIndex.setText("" + (i + 1));
					holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
					holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));

				}
			}
		}

		// A new listener is set on each bind so the captured item and position match what the row
		// now shows.
		holder.llSong1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (mOnSongUsbClickListener != null) {
					mOnSongUsbClickListener.onSongUsbClick(item, position);
				}
			}
		});

		return view;
	}

	/**
	 * interface to handle click item
	 */
	public interface OnSongUsbClickListener {
		void onSongUsbClick(Song song, int position);
	}

	OnSongUsbClickListener mOnSongUsbClickListener;

	public void setOnSongClickListener(OnSongUsbClickListener listener) {
		this.mOnSongUsbClickListener = listener;
	}

}
