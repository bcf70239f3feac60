/*
 * Shows the songs being downloaded, one row each, with a progress label read from
 * Global.downloadQueue and all text in gray on alternating backgrounds. getView binds a row and
 * records the song's position. Once setListView has supplied the ListView and its scroll listener,
 * onSongDownloadProgress rebinds only the visible row of a changed song and skips the update while
 * the list scrolls. Each row's delete icon reports its Song through
 * OnSongClickListener.onDeleteClick.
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
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.model.Song;

public class SongDownloadingAdapter extends BaseAdapter {
    protected static final String TAG = SongAdapter.class.getSimpleName();
    /**
     * Kept by reference from the constructor; a null argument leaves it empty.
     */
    private List<Song> mListSong = new ArrayList<Song>();
    private Context mContext;
    public String singer_name = "";

    /**
     * Song id to the position it was last bound at, written by getView and read by
     * onSongDownloadProgress.
     */
    protected Hashtable<Integer, Integer> hashSongPosition = new Hashtable<>();
    private LayoutInflater mInflater;
    OnSongClickListener mOnSongClickListener;
    /**
     * Range from the scroll listener; the end is one past the final visible row.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    private boolean isScrolling;
    ListView listViewSong;

    /**
     * singer_name starts null, so no row gets the "ft " prefix unless the public field is set
     * afterwards.
     */
    public SongDownloadingAdapter(Context context, List<Song> listSong) {
        mContext = context;
        singer_name = null;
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
        // Always null, so a row's Song reaches callers only through onDeleteClick.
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

    /**
     * Every property is set on each call because convertView may be a recycled row for another
     * song.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_song_downloading_vertical, null);
            holder = new ViewHolder();
            // Find view
            holder.tvSongName1 = (TextView) view
                    .findViewById(R.id.tv_song_name_1);
            holder.tvSingerName1 = (TextView) view
                    .findViewById(R.id.tv_singer_name_1);
            holder.llSong1 = (LinearLayout) view.findViewById(R.id.ll_song_1);
            holder.llIconSelect1 = (LinearLayout) view.findViewById(R.id.ll_icon_select_1);
            holder.llIconSelected1 = (LinearLayout) view.findViewById(R.id.ll_icon_selected_1);
            holder.tvSelect1 = (TextView) view.findViewById(R.id.tv_select_1);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set text
        if (mListSong.size() <= position) {
            // A position at or past the list size is hidden rather than read, so the get below
            // stays in range.
            view.setVisibility(View.GONE);
            return view;
        }
        final Song item = mListSong.get(position);
        hashSongPosition.put(item.getId(), position);

        // Capitalises only the first letter; an empty name stays empty.
        StringBuilder strName = new StringBuilder(item.getName()
                .toLowerCase(Locale.ENGLISH));
        if (strName.length() > 0) strName.setCharAt(0, Character.toUpperCase(strName.charAt(0)));

        String songName = strName.toString();
        holder.tvSongName1.setText(songName);


        // A singer that differs from a non-null singer_name is shown as "ft " plus the upper-cased
        // name.
        if (item.getSingerName() != null) {
            if ((singer_name != null) && !singer_name.equals(item.getSingerName())) {
                holder.tvSingerName1.setText("ft "
                        + item.getSingerName().toUpperCase(Locale.ENGLISH));
            } else {
                holder.tvSingerName1.setText(item.getSingerName().toUpperCase(
                        Locale.ENGLISH));
            }
        }
        // Same mapping as the main song list. For example, 37 shows "37%", -2 shows "0%", and -1
        // shows "0%" with the waiting label before the name. Zero, other negatives or a missing
        // entry show the select label.
        if (Global.downloadQueue != null && Global.downloadQueue.size() > 0) {
            Integer percent = Global.downloadQueue.get(item.getId());
            if (percent == null) {
                holder.tvSelect1.setText(mContext.getString(R.string.select));
            } else {
                if (percent > 0) {
                    holder.tvSelect1.setText(percent + "%");
                } else if (percent == -2) {
                    holder.tvSelect1.setText("0%");
                } else if (percent == -1) {
                    String name = mContext.getString(R.string.song_wait_download) + " "
                            + item.getName();
                    holder.tvSongName1.setText(name);
                    holder.tvSelect1.setText("0%");
                } else {
                    holder.tvSelect1.setText(mContext.getString(R.string.select));
                }
            }
        } else {
            holder.tvSelect1.setText(mContext.getString(R.string.select));
        }


        // Always gray: this list does not check whether a song is playable.
        holder.tvSongName1.setTextColor(Color.GRAY);
        holder.tvSingerName1.setTextColor(Color.GRAY);
        if ((position % 2) == 0) {
            // Alternating background is set as a colour, light blue on even positions and white on
            // odd ones.
            holder.llSong1.setBackgroundColor(Color.argb(255, 239, 249, 251));
        } else {
            holder.llSong1.setBackgroundColor(Color.WHITE);
        }
        // Reset on each bind, so a recycled row never keeps the selected icon.
        holder.llIconSelect1.setVisibility(View.VISIBLE);
        holder.llIconSelected1.setVisibility(View.GONE);

        // onClickListener Delete
        view.findViewById(R.id.ll_icon_delete_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSongClickListener != null) {
                    mOnSongClickListener.onDeleteClick(item);
                }
            }
        });

        return view;
    }

    public interface OnSongClickListener {
        public void onDeleteClick(Song song);
    }

    public void setOnSongClickListener(OnSongClickListener onSongClickListener) {
        this.mOnSongClickListener = onSongClickListener;
    }

    /**
     * Child views kept as the row's tag; the delete icon is looked up from the row instead.
     */
    class ViewHolder {
        TextView tvSongName1;
        TextView tvSingerName1;
        TextView tvSelect1;
        LinearLayout llSong1, llIconSelect1, llIconSelected1;
        ImageView lineSong1;
    }

    /**
     * Rebinds the visible row of a song in place. The label comes from Global.downloadQueue, so
     * that map must hold the new value before the call. It returns early without a ListView, while
     * scrolling, or when the position is unknown or off screen.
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

            // Adapter position minus the first visible position gives the child index; for
            // example, 12 minus 9 is child 3.
            View view = listViewSong.getChildAt(pos - listViewSong.getFirstVisiblePosition());
            if (view != null) {
                SongDownloadingAdapter.this.getView(pos, view, listViewSong);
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

    /**
     * Must be called before progress updates take effect; it also replaces any existing scroll
     * listener on the ListView.
     */
    public void setListView(ListView list) {
        this.listViewSong = list;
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
                // The end is first + count, so the last value is one past the final visible row;
                // the view null check skips a position with no child.
                setVisibleItem(firstVisibleItem, firstVisibleItem
                        + visibleItemCount);
            }
        });
    }
}
