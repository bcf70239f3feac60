/*
 * Fills the rows of a download list from a list of Song objects. Each row shows the capitalised
 * song name, the singer (with an "ft " prefix when singer_name is set and differs), and a progress
 * label read from Global.downloadQueue. The text is grey and the background alternates blue and
 * white. Each row has a delete button that passes its song to the listener's onDeleteClick. Rows
 * have no selected or playing state.
 */
package vn.os.remotehd.v2.vertical.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.model.Song;

public class RecyclerSongDownloadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final String TAG = SongAdapter.class.getSimpleName();

    /**
     * Starts empty so a null list passed to a constructor still gives zero rows; otherwise the
     * caller's list object itself is kept.
     */
    private List<Song> mListSong = new ArrayList<>();
    /**
     * When non-null, rows whose singer differs from this name get an "ft " prefix; the
     * two-argument constructor sets it to null.
     */
    public String singer_name = "";
    /**
     * Maps song id to the position where that song was last bound.
     */
    protected Hashtable<Integer, Integer> hashSongPosition = new Hashtable<>();

    private Context mContext;
    /**
     * Stays null until setOnSongClickListener is called; delete taps are ignored while it is null.
     */
    OnSongClickListener mOnSongClickListener;
    private LayoutInflater mInflater;

    public RecyclerSongDownloadingAdapter(Context context, List<Song> listSong) {
        mContext = context;
        singer_name = null;
        mInflater = LayoutInflater.from(context);
        if (listSong != null) {
            mListSong = listSong;
        }
    }

    public RecyclerSongDownloadingAdapter(Context context, List<Song> listSong, String singer_name) {
        mContext = context;
        this.singer_name = singer_name;
        mInflater = LayoutInflater.from(context);
        if (listSong != null) {
            mListSong = listSong;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_downloading_vertical, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder holder2 = (ViewHolder) holder;
        // A position past the end of the list leaves the holder untouched and returns.
        if (mListSong.size() <= position) {
            return;
        }
        final Song item = mListSong.get(position);
        hashSongPosition.put(item.getId(), position);
        // Lower-cases the name and capitalises the first letter; an empty name stays empty.
        StringBuilder tmp = new StringBuilder(item.getName().toLowerCase(Locale.ENGLISH));
        if (tmp.length() > 0) tmp.setCharAt(0, Character.toUpperCase(tmp.charAt(0)));
        final String song_name = tmp.toString();
        holder2.tvSongName1.setText(song_name);
        // When the song has no singer, the singer label is not set and keeps whatever the holder
        // showed before.
        if (item.getSingerName() != null && singer_name != null && !singer_name.equals(item.getSingerName())) {
            holder2.tvSingerName1.setText("ft " + item.getSingerName().toUpperCase(Locale.ENGLISH));
        } else if (item.getSingerName() != null) {
            holder2.tvSingerName1.setText(item.getSingerName().toUpperCase(Locale.ENGLISH));
        }

        // Example: percent 30 shows "30%"; -2 shows "0%"; -1 shows "0%" and replaces the name with
        // the wait text plus the raw name; 0, other values or no entry show the select text.
        if (Global.downloadQueue != null && Global.downloadQueue.size() > 0) {
            Integer percent = Global.downloadQueue.get(item.getId());
            if (percent == null) {
                holder2.tvSelect1.setText(mContext.getString(R.string.select));
            } else if (percent > 0) {
                holder2.tvSelect1.setText(percent + "%");
            } else if (percent == -2) {
                holder2.tvSelect1.setText("0%");
            } else if (percent == -1) {
                holder2.tvSongName1.setText(mContext.getString(R.string.song_wait_download) + " " + item.getName());
                holder2.tvSelect1.setText("0%");
            } else {
                holder2.tvSelect1.setText(mContext.getString(R.string.select));
            }
        } else holder2.tvSelect1.setText(mContext.getString(R.string.select));

        // Text is grey for every row, whatever its download state.
        holder2.tvSongName1.setTextColor(Color.GRAY);
        holder2.tvSingerName1.setTextColor(Color.GRAY);

        // Even positions get the blue background and odd positions the white one.
        if (position % 2 == 0) {
            holder2.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_blue);
        } else {
            holder2.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_white);
        }

        holder2.llIconSelect1.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the selected icon takes no space in the row.
        holder2.llIconSelected1.setVisibility(View.GONE);

        // The click handler captures this row's song, so a recycled holder reports the song from
        // its latest bind.
        holder2.llDelete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (mOnSongClickListener != null) {
                    mOnSongClickListener.onDeleteClick(item);
                }
            }
        });
    }

    /**
     * Returns true if the song is already marked local; otherwise it writes local=1 for that id to
     * the database and returns false, leaving the Song object unchanged.
     */
    private Boolean checkSongIsLocal(Song song) {
        if (song.getLocal() == 1) return true;
        else {
            new DbConnectionSongBook(mContext).updateSongLocal(song.getId(), 1);
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return mListSong.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setOnSongClickListener(OnSongClickListener onSongClickListener) {
        mOnSongClickListener = onSongClickListener;
    }

    public interface OnSongClickListener {
        void onDeleteClick(Song song);

    }

    /**
     * Holds the views of one download row, including the delete button.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvSongName1, tvSingerName1;
        LinearLayout llSong1;

        LinearLayout llIconSelect1, llIconSelected1;
        TextView tvSelect1;
        LinearLayout llDelete;

        public ViewHolder(View itemView) {
            super(itemView);

            tvSongName1 = (TextView) itemView.findViewById(R.id.tv_song_name_1);
            tvSingerName1 = (TextView) itemView.findViewById(R.id.tv_singer_name_1);
            llSong1 = (LinearLayout) itemView.findViewById(R.id.ll_song_1);

            llIconSelect1 = (LinearLayout) itemView.findViewById(R.id.ll_icon_select_1);
            llIconSelected1 = (LinearLayout) itemView.findViewById(R.id.ll_icon_selected_1);
            tvSelect1 = (TextView) itemView.findViewById(R.id.tv_select_1);
            llDelete = (LinearLayout) itemView.findViewById(R.id.ll_icon_delete_1);

        }
    }

}
