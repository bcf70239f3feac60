/*
 * Lists queued songs, each row numbered from 1 by its position and shown with its singer on
 * alternating backgrounds. Each row has two actions: the priority control calls onPrioClick and
 * the delete control calls onCancelClick, both through the listener set by setOnSongClickListener.
 * Unlike the other song adapters here, it reads no Global state and has no progress or scroll
 * tracking, so a row depends only on the list given to the constructor.
 */
package vn.os.remotehd.v2.vertical.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.model.Song;

public class SongSelectedAdapter extends BaseAdapter {
    protected static final String TAG = SongAdapter.class.getSimpleName();
    /**
     * Kept by reference from the constructor, so edits to that list appear here after
     * notifyDataSetChanged.
     */
    private List<Song> mListSong = new ArrayList<Song>();
    private Context mContext;
    public String singer_name = "";

    /**
     * Records the last position each song id was bound at; only getView writes to it in this
     * class.
     */
    protected Hashtable<Integer, Integer> hashSongPosition = new Hashtable<>();
    private LayoutInflater mInflater;
    OnSongClickListener mOnSongClickListener;

    /**
     * singer_name starts null, so the "ft " prefix stays off unless the public field is set later.
     */
    public SongSelectedAdapter(Context context, List<Song> listSong) {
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
        // Always null; actions reach callers as Song objects through the listener.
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
     * Each call sets every property because convertView may be a recycled row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_song_selected_vertical, null);
            holder = new ViewHolder();
            // Find view
            holder.tvSongName1 = (TextView) view
                    .findViewById(R.id.tv_song_name_1);
            holder.tvSingerName1 = (TextView) view
                    .findViewById(R.id.tv_singer_name_1);
            holder.llSong1 = (LinearLayout) view.findViewById(R.id.ll_song_1);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set text
        if (mListSong.size() <= position) {
            // A position at or past the list size is hidden instead of read, keeping get in range.
            view.setVisibility(View.GONE);
            return view;
        }
        final Song item = mListSong.get(position);
        // change color of line according to position
        if ((position % 2) == 0) {
            holder.llSong1.setBackgroundColor(Color.argb(255, 239, 249, 251));
        } else {
            holder.llSong1.setBackgroundColor(Color.WHITE);
        }
        hashSongPosition.put(item.getId(), position);

        // This capitalised name is computed but not displayed.
        StringBuilder strName = new StringBuilder(item.getName()
                .toLowerCase(Locale.ENGLISH));
        if (strName.length() > 0) strName.setCharAt(0, Character.toUpperCase(strName.charAt(0)));

        String songName = strName.toString();
        // The label is the 1-based position and the raw name. For example, position 0 and "My
        // Song" give "1 - My Song".
        holder.tvSongName1.setText((position + 1) + " - " + item.getName());


        // A singer differing from a non-null singer_name gets an "ft " prefix; otherwise the plain
        // upper-cased name is shown.
        if (item.getSingerName() != null) {
            if ((singer_name != null) && !singer_name.equals(item.getSingerName())) {
                holder.tvSingerName1.setText("ft "
                        + item.getSingerName().toUpperCase(Locale.ENGLISH));
            } else {
                holder.tvSingerName1.setText(item.getSingerName().toUpperCase(
                        Locale.ENGLISH));
            }
        }

        // Both listeners are set again on each bind so they report the song the row shows now.
        view.findViewById(R.id.ll_prior).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSongClickListener != null) {
                    mOnSongClickListener.onPrioClick(item);
                }
            }
        });

        // onClickListener Delete
        view.findViewById(R.id.ll_icon_delete_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSongClickListener != null) {
                    mOnSongClickListener.onCancelClick(item);
                }
            }
        });

        return view;
    }

    /**
     * Returns true if the song is already local; otherwise it stores local = 1 for its id in the
     * database and returns false, without changing the Song object.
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
     * Priority and cancel taps, each given the row's Song.
     */
    public interface OnSongClickListener {
        public void onPrioClick(Song song);
        public void onCancelClick(Song song);
    }

    public void setOnSongClickListener(OnSongClickListener onSongClickListener) {
        this.mOnSongClickListener = onSongClickListener;
    }

    /**
     * Cached child views stored as the row's tag; the action controls are looked up from the row
     * on each bind.
     */
    class ViewHolder {
        TextView tvSongName1;
        TextView tvSingerName1;
        LinearLayout llSong1;
    }
}
