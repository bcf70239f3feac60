/*
 * Fills a numbered list of selected songs from a list of Song objects. Each row shows its position
 * from 1 with the raw song name, a source or singer label, and an alternating background. Each row
 * has two buttons that pass its song to the listener's onPrioClick or onCancelClick. It reads no
 * Global state; the rows depend only on the list and the listener.
 */
package vn.os.remotehd.v2.vertical.adapter;

import android.content.Context;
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
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.sm.libs.XLog;

public class RecyclerSongSelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    protected static final String TAG = SongAdapter.class.getSimpleName();

    /**
     * Starts empty so a null list gives zero rows; otherwise the caller's list object itself is
     * kept.
     */
    private List<Song> mListSong = new ArrayList<>();
    /**
     * Set to null by the only constructor, so the "ft " branch below never applies unless the
     * public field is assigned later.
     */
    public String singer_name="";
    /**
     * Maps song id to the position where that song was last bound.
     */
    protected Hashtable<Integer, Integer> hashSongPosition = new Hashtable<>();

    private Context mContext;
    /**
     * Stays null until setOnSongClickListener is called; button taps are ignored while it is null.
     */
    OnSongClickListener mOnSongClickListener;
    private LayoutInflater mInflater;

    public RecyclerSongSelectedAdapter(Context context, List<Song> listSong) {
        mContext = context;
        singer_name = null;
        mInflater = LayoutInflater.from(context);
        if (listSong != null) {
            mListSong = listSong;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_selected_vertical, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position past the end of the list leaves the holder untouched and returns.
        if (mListSong.size() <= position) {
            return;
        }
        // Song info #1
        final Song item = mListSong.get(position);
        final ViewHolder holder2 = (ViewHolder)holder;
        hashSongPosition.put(item.getId(), position);

        if (position % 2 == 0) {
            holder2.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_blue);
        } else {
            holder2.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_white);
        }

        hashSongPosition.put(item.getId(), position);
        // Numbers rows from 1 without changing the case of the name, so position 0 with name "Abc"
        // shows "1 - Abc".
        holder2.tvSongName1.setText( (position+1) + " - "+item.getName());

        XLog.d("type "+item.getType()+" id2 : "+item.getId2());

        // Only type-2 songs with a non-empty id2 take this branch. For example, id2 "12345" parses
        // and shows the singer, or the fallback label if there is no singer. A value such as
        // "abc", or a number too large for an int, throws and shows the other label.
        if (item.getType() == 2 && item.getId2()!=null && item.getId2().length()>0) {
            try {
                // A numeric id2 marks a SoundCloud track, anything else a YouTube video
                Integer.parseInt(item.getId2());
                if (item.getSingerName()!=null && item.getSingerName().length() >0) {
                    holder2.tvSingerName1.setText(item.getSingerName());
                } else holder2.tvSingerName1.setText("SOUNDCLOUD");
            } catch (Exception e) {
                holder2.tvSingerName1.setText("YOUTUBE");
            }
        } else
        if (item.getSingerName() != null && singer_name!=null && !singer_name.equals(item.getSingerName())) {
            holder2.tvSingerName1.setText("ft "+item.getSingerName().toUpperCase(Locale.ENGLISH));
        } else if (item.getSingerName() != null) {
            holder2.tvSingerName1.setText(item.getSingerName().toUpperCase(Locale.ENGLISH));
        }


        // Each handler captures this row's song, so a recycled holder reports the song from its
        // latest bind.
        holder2.llPrior.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {

                        if (mOnSongClickListener != null) {
                            mOnSongClickListener.onPrioClick(item);
                        }
                    }
                });


        // llDelete was itself found by ll_icon_delete_1, and View.findViewById returns the view
        // when its own id matches, so the listener is set on llDelete.
        holder2.llDelete.findViewById(R.id.ll_icon_delete_1).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {

                        if (mOnSongClickListener != null) {
                            mOnSongClickListener.onCancelClick(item);
                        }
                    }
                });


    }

    /**
     * Returns true if the song is already marked local; otherwise it writes local=1 for that id to
     * the database and returns false without changing the Song object.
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

        void onPrioClick(Song item);

        void onCancelClick(Song item);
    }

    /**
     * Holds the views of one selected-song row: name, singer, background, and the prior and delete
     * buttons.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvSongName1, tvSingerName1;
        LinearLayout llSong1;
        LinearLayout llPrior;
        LinearLayout llDelete;

        public ViewHolder(View itemView) {
            super(itemView);

            tvSongName1 = (TextView) itemView.findViewById(R.id.tv_song_name_1);
            tvSingerName1 = (TextView) itemView.findViewById(R.id.tv_singer_name_1);
            llSong1 = (LinearLayout) itemView.findViewById(R.id.ll_song_1);
            llPrior = (LinearLayout) itemView.findViewById(R.id.ll_prior);
            llDelete = (LinearLayout) itemView.findViewById(R.id.ll_icon_delete_1);


        }
    }


}
