/*
 * Fills the rows of a vertical song list from a list of Song objects, drawing each row's look from
 * shared state in Global. The download queue sets the progress label. The downloaded-song list,
 * the song type and the song's local flag choose dark or grey text. The playing song gets the
 * playing look, and play-queue entries get the selected look with their queue number. Binding
 * applies the normal look first, then playing, then selected, so each later state overwrites the
 * earlier one. Binding can also write the local flag to the song book database through
 * checkSongIsLocal. A tap toggles the look of local songs and then reports the song to the
 * listener, but only when a listener is set and Global.isConnectKaraBox is true.
 */
package vn.os.remotehd.v2.vertical.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.model.SongState;
import vn.os.remotehd.v2.sm.libs.XLog;

public class RecyclerSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    protected static final String TAG = SongAdapter.class.getSimpleName();

    /**
     * Starts empty so a null list passed to a constructor still gives zero rows; otherwise the
     * caller's list object itself is kept and read on every bind.
     */
    private List<Song> mListSong = new ArrayList<>();
    /**
     * When non-null, rows whose singer differs from this name get an "ft " prefix; the
     * two-argument constructor sets it to null, which turns the prefix off.
     */
    public String singer_name="";
    /**
     * Maps song id to the adapter position where that song was last bound; it only holds songs
     * that have been bound at least once.
     */
    protected Hashtable<Integer, Integer> hashSongPosition = new Hashtable<>();

    private Context mContext;
    /**
     * Stays null until setOnSongClickListener is called; row taps do nothing while it is null.
     */
    OnSongClickListener mOnSongClickListener;
    private LayoutInflater mInflater;

    /**
     * Builds an adapter with no singer filter, so singer names are shown without the "ft " prefix.
     */
    public RecyclerSongAdapter(Context context, List<Song> listSong) {
        mContext = context;
        singer_name = null;
        mInflater = LayoutInflater.from(context);
        if (listSong != null) {
            mListSong = listSong;
        }
    }

    /**
     * Builds an adapter that prefixes "ft " to rows whose singer is not singer_name.
     */
    public RecyclerSongAdapter(Context context, List<Song> listSong, String singer_name) {
        mContext = context;
        this.singer_name = singer_name;
        mInflater = LayoutInflater.from(context);
        if (listSong != null) {
            mListSong = listSong;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView adds the row view to the parent
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_vertical, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position past the end of the list leaves the holder untouched and returns.
        if (position >= mListSong.size()) {
            return;
        }
        final int pos = position;
        // Song info #1
        final Song item = mListSong.get(position);
        final ViewHolder holder2 = (ViewHolder)holder;
        hashSongPosition.put(item.getId(), position);
        // Lower-cases the name, then capitalises the first letter. For example "MY SONG" becomes
        // "My song". An empty name stays empty.
        StringBuilder tmp = new StringBuilder(item.getName().toLowerCase(Locale.ENGLISH));
        if (tmp.length() > 0) tmp.setCharAt(0, Character.toUpperCase(tmp.charAt(0)));
        final String song_name = tmp.toString();

        holder2.tvSongName1.setText(song_name);
        // Example: with singer_name "A", a song by "b" shows "ft B", a song by "a" shows "B", and
        // a song with no singer clears the label so a recycled row does not keep old text.
        if (item.getSingerName() != null && singer_name!=null && !singer_name.equals(item.getSingerName())) {
            holder2.tvSingerName1.setText("ft "+item.getSingerName().toUpperCase(Locale.ENGLISH));

        } else
        if (item.getSingerName() != null) {
            holder2.tvSingerName1.setText(item.getSingerName().toUpperCase(Locale.ENGLISH));
        } else {
            holder2.tvSingerName1.setText("");
        }
        boolean isDowndloadingSong = false;

        // Download queue values mean: above 0 shows "45%" for 45; -2 shows "0%"; -1 shows "0%" and
        // replaces the name with the wait text plus the raw, uncapitalised name; 0 or any other
        // value, or no entry, shows the select text.
        if (Global.downloadQueue != null && Global.downloadQueue.size() > 0) {
            Integer percent = Global.downloadQueue.get(item.getId());
            if (percent != null) {
                if (percent > 0) {
                    holder2.tvSelect1.setText(percent + "%");
                    isDowndloadingSong = true;
                } else if (percent == -2) {
                    holder2.tvSelect1.setText("0%");
                    isDowndloadingSong = true;
                } else if (percent == -1) {
                    holder2.tvSongName1.setText(mContext.getString(R.string.song_wait_download) + " " + item.getName());
                    holder2.tvSelect1.setText("0%");
                    isDowndloadingSong = true;
                } else {
                    holder2.tvSelect1.setText(mContext.getString(R.string.select));
                }
            } else holder2.tvSelect1.setText(mContext.getString(R.string.select));
        } else  holder2.tvSelect1.setText(mContext.getString(R.string.select));

        // First play-queue pass: a type-1 song that sits in the queue as a type-1 entry but is not
        // marked local is written as local to the database and marked local in memory, so the
        // colour step below treats it as downloaded.
        if (Global.playQueue != null && Global.playQueue.size() > 0) {
            for (SongPlay songPlay : Global.playQueue) {
                if (songPlay.getType() == 1 && songPlay.getId() == item.getId()) {
                    if (item.getType() == 1 && !checkSongIsLocal(item)) {
                        item.setLocal(1);
                    }
                }
            }
        }

        boolean isDowndloadedSong;
        // Songs of type 3, 2 or 8 always count as downloaded and get dark text.
        if (item.getType() == 3 || item.getType() == 2 || item.getType() == 8) {

            holder2.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
            isDowndloadedSong = true;
        } else {

            // For other types, a matching SongState decides (state 1 dark, anything else grey);
            // with no match, the song's local flag decides (1 dark, otherwise grey).
            if (Global.downloadedSongs != null && Global.downloadedSongs.size() > 0) {
                SongState state = null;
                for (SongState songState : Global.downloadedSongs) {
                    if (songState.getId() == item.getId()) {
                        state = songState;
                        break;
                    }
                }
                if (state != null) {
                    if (state.getState() != 1) {
                        holder2.tvSongName1.setTextColor(Color.GRAY);
                        holder2.tvSingerName1.setTextColor(Color.GRAY);
                        isDowndloadedSong = false;
                    } else {
                        holder2.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
                        holder2.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
                        isDowndloadedSong = true;
                    }
                } else {
                    if (item.getLocal() != 1) {
                        holder2.tvSongName1.setTextColor(Color.GRAY);
                        holder2.tvSingerName1.setTextColor(Color.GRAY);
                        isDowndloadedSong = false;
                    } else {
                        holder2.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
                        holder2.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
                        isDowndloadedSong = true;
                    }
                }
            } else {
                if (item.getLocal() != 1) {
                    holder2.tvSongName1.setTextColor(Color.GRAY);
                    holder2.tvSingerName1.setTextColor(Color.GRAY);
                    isDowndloadedSong = false;
                } else {
                    holder2.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
                    holder2.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
                    isDowndloadedSong = true;
                }
            }
        }
        // Final copies let the click handler restore the exact bind-time normal look when the row
        // is deselected.
        final boolean finalIsDowndloadingSong = isDowndloadingSong;
        final boolean finalIsDowndloadedSong = isDowndloadedSong;
        // Resets background and icons first, because a recycled holder may still show the playing
        // or selected look of another song.
        setNormalUi(holder2, pos, finalIsDowndloadingSong, finalIsDowndloadedSong);

        // A row counts as playing only when both type and id match the playing song.
        if (Global.playingSong != null && Global.playingSong.getType() == item.getType() && Global.playingSong.getId() == item.getId()) {
            setPlayingUi(holder2);
        }

        // Second play-queue pass: type-1 entries match type-1 songs by id and type-3 entries match
        // type-3 songs; the queue index i is shown as i+1, so a song third in the queue shows "3".
        // If a song is queued more than once, the last match's number stays.
        if (Global.playQueue != null && Global.playQueue.size() > 0) {
            for (int i = 0; i < Global.playQueue.size(); i++) {
                SongPlay songPlay = Global.playQueue.get(i);
                if (songPlay.getType() == 1 && songPlay.getId() == item.getId()) {
                    if (item.getType() == 1) {
                        setSelectedUi(holder2, i);
                        if (!checkSongIsLocal(item)) {
                            item.setLocal(1);
                        }
                    }
                }  else if (songPlay.getType() == 3 && item.getType() == 3 && item.getId() == songPlay.getId()) {
                    setSelectedUi(holder2, i);
                }
            }
        }

        // khởi tạo listener
        holder2.llSong1.setOnClickListener(
                new View.OnClickListener() {

                    // Any exception thrown here, including from the listener, is caught and logged
                    // with its message.
                    public void onClick(View v) {
                        try {
                            if (mOnSongClickListener == null) return;
                            if (!Global.isConnectKaraBox) return;
                            // Only local songs toggle their look on tap: a selected row goes back
                            // to the playing or normal look, and an unselected row shows the
                            // number playQueue.size()+1, the place it would take at the end of the
                            // queue.
                            if (item.getLocal() == 1) {
                                // Unselect
                                if (holder2.isSelected) {
                                    // Deselecting the song that is playing restores the playing
                                    // look instead of the normal one.
                                    if (Global.playingSong != null && item.getId() == Global.playingSong.getId() && item.getType() == Global.playingSong.getType()) {
                                        setPlayingUi(holder2);
                                    } else {
                                        setNormalUi(holder2, pos, finalIsDowndloadingSong, finalIsDowndloadedSong);
                                    }
                                } else {
                                    // Selected
                                    setSelectedUi(holder2, Global.playQueue.size());
                                }
                            }
                            // The listener is called after the look has changed, for local and
                            // non-local songs alike.
                            mOnSongClickListener.onSongClick(item);
                        } catch (Exception e) {
                            XLog.e(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Shows the gold background, the selected icon, the zero-based queue index i as i+1, and dark
     * text; isSelected becomes true so the next tap deselects.
     */
    private void setSelectedUi(ViewHolder holder, int i) {
        // Selected
        holder.isSelected = true;
        holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_gold);
        holder.llIconSelected1.setVisibility(View.VISIBLE);
        holder.llIconSelect1.setVisibility(View.INVISIBLE);
        holder.llIconPlaying1.setVisibility(View.INVISIBLE);
        holder.tvSelectedSongIndex.setText(""+(i+1));
        holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
        holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
    }

    /**
     * Shows the gold background with only the playing icon; isSelected is cleared so a tap on a
     * local playing song selects it.
     */
    private void setPlayingUi(ViewHolder holder) {
        // Playing
        holder.isSelected = false;
        holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_gold);
        holder.llIconSelected1.setVisibility(View.INVISIBLE);
        holder.llIconSelect1.setVisibility(View.INVISIBLE);
        holder.llIconPlaying1.setVisibility(View.VISIBLE);
        holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
        holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
    }

    /**
     * Even positions get the blue background and odd positions the white one. Text colour is only
     * set when the song is downloaded; otherwise the grey already set during bind stays.
     */
    private void setNormalUi(final ViewHolder holder, int pos, boolean isDowndloadingSong, boolean isDowndloadedSong) {
        holder.isSelected = false;
        if (pos % 2 == 0) {
            holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_blue);
        } else {
            holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_white);
        }
        if (isDowndloadedSong) {
            holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
            holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
        }
        holder.llIconSelect1.setVisibility(View.VISIBLE);
        holder.llIconSelected1.setVisibility(View.INVISIBLE);
        holder.llIconPlaying1.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true if the song is already marked local. Otherwise it writes local=1 for the song
     * id to the database and returns false, leaving the in-memory Song unchanged, so callers call
     * setLocal(1) themselves.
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

        void onSongClick(Song song);
    }

    /**
     * Holds the views of one row; isSelected records whether the selected look is shown, so the
     * click handler can toggle it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvSongName1, tvSingerName1;
        public TextView tvSelectedSongIndex;
        public LinearLayout llSong1, llIconPlaying1;

        public LinearLayout llIconSelect1, llIconSelected1;
        public ImageView lineSong1;
        public TextView tvSelect1;
        public boolean isSelected;

        public ViewHolder(View itemView) {
            super(itemView);

            tvSongName1 = (TextView) itemView.findViewById(R.id.tv_song_name_1);
            tvSingerName1 = (TextView) itemView.findViewById(R.id.tv_singer_name_1);
            llSong1 = (LinearLayout) itemView.findViewById(R.id.ll_song_1);
            llIconSelect1 = (LinearLayout) itemView.findViewById(R.id.ll_icon_select_1);
            llIconSelected1 = (LinearLayout) itemView.findViewById(R.id.ll_icon_selected_1);
            lineSong1 = (ImageView) itemView.findViewById(R.id.line_song_1);
            tvSelect1 = (TextView) itemView.findViewById(R.id.tv_select_1);
            tvSelectedSongIndex = (TextView) itemView.findViewById(R.id.tv_selected_song_index);
            llIconPlaying1 = (LinearLayout) itemView.findViewById(R.id.ll_icon_playing_1);


        }
    }

}
