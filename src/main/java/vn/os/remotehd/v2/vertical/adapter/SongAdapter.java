/*
 * Binds a list of Song objects to ListView rows and styles each row from shared state in Global.
 * The download queue supplies a progress label. The downloaded-songs list and each song's local
 * flag decide between dark and gray text. The playing song and the play queue turn a row gold with
 * a playing icon or a queue number. getView is the only method that writes a row, so both the
 * ListView and onSongDownloadProgress go through it. setListView must be called before progress
 * updates do anything, since it stores the ListView and installs the scroll listener that keeps
 * the visible range and scrolling flag current.
 */
package vn.os.remotehd.v2.vertical.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.model.SongState;

public class SongAdapter extends BaseAdapter {
    protected static final String TAG = "SongAdapter";
    /**
     * Backing list. A non-null list passed to a constructor is kept by reference, and a null
     * argument leaves this empty list in place, so getCount returns 0.
     */
    private List<Song> mListSong = new ArrayList<Song>();
    private Context mContext;
    /**
     * Singer the list is shown for: a row whose singer differs from it gets an "ft " prefix. The
     * two-argument constructor sets it to null, which turns the prefix off for every row.
     */
    public String singer_name = "";

    /**
     * Maps a song id to the position it was last bound at. getView fills it and
     * onSongDownloadProgress reads it. Entries are only added or overwritten, so a song id bound
     * at two positions keeps the later one.
     */
    protected Hashtable<Integer, Integer> hashSongPosition = new Hashtable<>();
    private LayoutInflater mInflater;
    OnSongClickListener mOnSongClickListener;
    /**
     * Visible range written by the scroll listener. lastVisibleItem is first plus count, so it is
     * one past the final visible row.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    /**
     * True while the ListView is in any scroll state other than idle; progress redraws are dropped
     * then.
     */
    private boolean isScrolling;
    /**
     * Set only by setListView; while null, onSongDownloadProgress returns at once.
     */
    ListView listViewSong;

    /**
     * Leaves singer_name null, so no row in this adapter gets the "ft " prefix.
     */
    public SongAdapter(Context context, List<Song> listSong) {
        mContext = context;
        singer_name = null;
        mInflater = LayoutInflater.from(context);
        if (listSong != null) {
            this.mListSong = listSong;
        }
    }

    public SongAdapter(Context context, List<Song> listSong,
                       String singer_name) {
        mContext = context;
        this.singer_name = singer_name;
        mInflater = LayoutInflater.from(context);
        if (listSong != null) {
            this.mListSong = listSong;
        }
    }

    @Override
    public int getCount() {
        return mListSong.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Sets the row's look again on every call, because convertView may be a recycled row still
     * showing another song. Later steps override earlier ones, so the final look is decided in
     * this order: download label, text colour, alternating background, the playing song, then the
     * play queue.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view = convertView;
        if (view == null) {
            // Inflated without a parent, so the row's root layout parameters come from the
            // ListView rather than from the layout file.
            view = mInflater.inflate(R.layout.item_song_vertical, null);
            holder = new ViewHolder();
            // Find view
            holder.tvSongName1 = (TextView) view
                    .findViewById(R.id.tv_song_name_1);
            holder.tvSingerName1 = (TextView) view
                    .findViewById(R.id.tv_singer_name_1);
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
        // Set text
        if (mListSong.size() <= position) {
            // A position at or past the list size hides the row instead of binding it, so
            // mListSong.get below cannot go out of range.
            view.setVisibility(View.GONE);
            return view;
        }
        final Song item = mListSong.get(position);
        // Recorded on every bind so a later progress update for this id can find the row.
        hashSongPosition.put(item.getId(), position);

        // Lower-cases the name and upper-cases its first letter, so "MY SONG" becomes "My song".
        // An empty name stays empty.
        StringBuilder strName = new StringBuilder(item.getName()
                .toLowerCase(Locale.ENGLISH));
        if (strName.length() > 0) strName.setCharAt(0, Character.toUpperCase(strName.charAt(0)));

        String songName = strName.toString();
        holder.tvSongName1.setText(songName);
        // Example: with singer_name "ABC" and a song by "xyz", the line reads "ft XYZ"; a matching
        // singer or a null singer_name shows just "XYZ".
        if (item.getSingerName() != null) {
            if ((singer_name != null) && !singer_name.equals(item.getSingerName())) {
                holder.tvSingerName1.setText("ft "
                        + item.getSingerName().toUpperCase(Locale.ENGLISH));
            } else {
                holder.tvSingerName1.setText(item.getSingerName().toUpperCase(
                        Locale.ENGLISH));
            }
        }
        // isDownloading is true when the song has an entry in the download queue. A positive value
        // is shown as a percentage, -2 shows 0%, and -1 shows 0% and prefixes the name with the
        // waiting label.
        boolean isDownloading = false;
        if (Global.downloadQueue != null && Global.downloadQueue.size() > 0) {
            Integer percent = Global.downloadQueue.get(item.getId());
            if (percent != null) {
                if (percent > 0) {
                    holder.tvSelect1.setText(percent + "%");
                    isDownloading = true;
                } else if (percent == -2) {
                    holder.tvSelect1.setText("0%");
                    isDownloading = true;
                } else if (percent == -1) {
                    String name = mContext.getString(R.string.song_wait_download) + " " + item.getName();
                    holder.tvSongName1.setText(name);
                    holder.tvSelect1.setText("0%");
                    isDownloading = true;
                } else {
                    // Any other value, such as 0 or -3, shows the select label, as does a song
                    // missing from the queue or an empty queue.
                    holder.tvSelect1.setText(mContext.getString(R.string.select));
                    isDownloading = false;
                }
            } else {
                holder.tvSelect1.setText(mContext.getString(R.string.select));
                isDownloading = false;
            }
        } else {
            holder.tvSelect1.setText(mContext.getString(R.string.select));
            isDownloading = false;
        }
        // Every type-1 song found in the play queue is marked local, in the database through
        // checkSongIsLocal and in memory through setLocal(1). This runs before the colour step so
        // such a song is drawn dark.
        if (Global.playQueue != null && Global.playQueue.size() > 0) {
            for (SongPlay songPlay : Global.playQueue) {
                if ((songPlay.getType() == 1)
                        && (songPlay.getId() == item.getId())
                        && (item.getType() == 1)) {
                    if (!checkSongIsLocal(item)) {
                        item.setLocal(1);
                    }
                }
            }
        }
        // A playable song (type 3, downloaded state 1, or local) gets the dark text colour.
        // Otherwise the text is gray.
        boolean isPlayable = false;
        // Type-3 songs set only the name colour here; isPlayable then makes the later step darken
        // the singer as well.
        if (item.getType() == 3) {
            holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
            isPlayable = true;
        } else {
            if (Global.downloadedSongs != null
                    && Global.downloadedSongs.size() > 0) {
                // Linear search where the first SongState with the song's id decides. State 1 is
                // dark; any other state is gray even when the song's local flag is 1.
                SongState songstate = null;
                for (SongState downloadedSong : Global.downloadedSongs) {
                    if (downloadedSong.getId() == item.getId()) {
                        songstate = downloadedSong;
                        break;
                    }
                }
                if (songstate != null) {
                    if (songstate.getState() == 1) {
                        holder.tvSongName1.setTextColor(Color
                                .argb(255, 51, 51, 61));
                        holder.tvSingerName1.setTextColor(Color.argb(255, 51,
                                51, 61));
                        isPlayable = true;
                    } else {
                        holder.tvSongName1.setTextColor(Color.GRAY);
                        holder.tvSingerName1.setTextColor(Color.GRAY);
                    }
                } else {
                    // A song with no SongState falls back to its local flag.
                    if (item.getLocal() == 1) {
                        holder.tvSongName1.setTextColor(Color
                                .argb(255, 51, 51, 61));
                        holder.tvSingerName1.setTextColor(Color.argb(255, 51,
                                51, 61));
                        isPlayable = true;
                    } else {
                        holder.tvSongName1.setTextColor(Color.GRAY);
                        holder.tvSingerName1.setTextColor(Color.GRAY);
                    }
                }
            } else {
                if (item.getLocal() == 1) {
                    holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
                    holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
                    isPlayable = true;
                } else {
                    holder.tvSongName1.setTextColor(Color.GRAY);
                    holder.tvSingerName1.setTextColor(Color.GRAY);
                }
            }
        }
        // change color of line according to position
        if ((position % 2) == 0) {
            // Even positions get the blue background and odd ones white; the playing or queued
            // checks below may replace it with gold.
            holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_blue);
        } else {
            holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_white);
        }

        // Whatever isDownloading holds, the select and selected icons are reset just below, so this
        // branch changes nothing in the end.
        if (!isDownloading) {
            holder.llIconSelect1.setVisibility(View.VISIBLE);
            holder.llIconSelected1.setVisibility(View.GONE);
        }
        if (isPlayable) {
            holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
            holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
        }
        // Resets the icons to the plain select state, since a recycled row may still show the
        // selected or playing icon.
        holder.llIconSelect1.setVisibility(View.VISIBLE);
        holder.llIconSelected1.setVisibility(View.GONE);
        holder.llIconPlaying1.setVisibility(View.GONE);
        // Matches on both type and id, so a type-1 and a type-3 song that share an id are told
        // apart.
        if ((Global.playingSong != null) && (Global.playingSong.getType() == item.getType()) && (Global.playingSong.getId() == item.getId())) {
            holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_gold);

            holder.llIconSelected1.setVisibility(View.GONE);
            holder.llIconSelect1.setVisibility(View.GONE);
            holder.llIconPlaying1.setVisibility(View.VISIBLE);
            holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
            holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
        }
        // Runs after the playing check, so a playing song that is also queued ends up with the
        // selected icon and number instead of the playing icon.
        if (Global.playQueue != null && Global.playQueue.size() > 0) {
            // The loop does not stop at a match, so a song queued twice shows its later slot. For
            // example, matches at indexes 1 and 4 leave "5".
            for (int i = 0; i < Global.playQueue.size(); i++) {
                SongPlay songPlay = Global.playQueue.get(i);
                if ((songPlay.getType() == 1)
                        && (songPlay.getId() == item.getId())
                        && (item.getType() == 1)) {
                    holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_gold);
                    holder.llIconSelected1.setVisibility(View.VISIBLE);
                    holder.llIconSelect1.setVisibility(View.GONE);
                    holder.llIconPlaying1.setVisibility(View.GONE);
                    holder.tvSelectedSongIndex.setText("" + (i + 1));
                    holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
                    holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
                    // Only type-1 matches are marked local; type-3 matches just change the look.
                    if (!checkSongIsLocal(item)) {
                        item.setLocal(1);
                    }
                } else if ((songPlay.getType() == 3)
                        && (item.getType() == 3)
                        && (item.getId() == songPlay.getId())) {
                    holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_gold);
                    holder.llIconSelected1.setVisibility(View.VISIBLE);
                    holder.llIconSelect1.setVisibility(View.GONE);
                    holder.llIconPlaying1.setVisibility(View.GONE);
                    holder.tvSelectedSongIndex.setText("" + (i + 1));
                    holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
                    holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
                }
            }
        }
        // Song click
        holder.llSong1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnSongClickListener != null) {
                    mOnSongClickListener.onSongClick(item);
                }
            }
        });

        return view;
    }

    /**
     * Returns true when the song is already flagged local. Otherwise it writes local = 1 for the
     * song's id to the database and returns false, and the caller then sets the flag in memory.
     */
    private Boolean checkSongIsLocal(Song song) {
        if (song.getLocal() == 1) {
            return true;
        }
        DbConnectionSongBook db = new DbConnectionSongBook(mContext);
        db.updateSongLocal(song.getId(), 1);
        return false;
    }

    /**
     * Receives the Song of a tapped row.
     */
    public interface OnSongClickListener {
        public void onSongClick(Song song);
    }

    public void setOnSongClickListener(OnSongClickListener onSongClickListener) {
        this.mOnSongClickListener = onSongClickListener;
    }

    /**
     * Child views cached as the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView tvSongName1;
        TextView tvSingerName1;
        TextView tvSelect1, tvSelectedSongIndex;
        LinearLayout llSong1, llIconSelect1, llIconSelected1;
        ImageView lineSong1;
        LinearLayout llIconPlaying1;

    }

    /**
     * Redraws one row in place after a download changes. The label is read from
     * Global.downloadQueue, so the new value must be stored there before this is called. The call
     * does nothing without a ListView, while scrolling, or when the song's position is outside the
     * visible range.
     */
    public void onSongDownloadProgress(int songId, int percent) {
        if (listViewSong == null) {
            return;
        }
        if (isScrolling) {
            // You can have something smarter by saving the update and use it
            // when scrolling is stopped.
            return;
        }
        if (hashSongPosition == null) {
            return;
        }

        Integer pos = hashSongPosition.get(songId);
        if (pos != null
                && (pos >= firstVisibleItem && pos <= lastVisibleItem)) {

            // The child index is the adapter position minus the first visible position. For
            // example, position 14 with row 10 first on screen is child 4.
            View view = listViewSong.getChildAt(pos - listViewSong.getFirstVisiblePosition());
            if (view != null) {
                SongAdapter.this.getView(pos, view, listViewSong);
            }
        }
    }

    public void setVisibleItem(final int first, final int last) {
        this.firstVisibleItem = first;
        this.lastVisibleItem = last;
    }

    public void setScrolling(boolean isScrolling) {
        this.isScrolling = isScrolling;
    }

    public void setListView(ListView list) {
        this.listViewSong = list;
        // setOnScrollListener keeps a single listener, so any scroll listener set earlier on this
        // ListView is replaced.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    setScrolling(false);
                } else {
                    setScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The end is first + count, one past the final visible row. For example, first 10
                // with 8 visible gives 10..18, and a position of 18 then has no child, which the
                // view null check skips.
                setVisibleItem(firstVisibleItem, firstVisibleItem
                        + visibleItemCount);
            }
        });
    }
}
