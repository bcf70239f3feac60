/*
 * Shows a list of songs as RecyclerView rows and styles each row from shared global state. The row
 * looks normal, playing or selected depending on Global.playingSong and Global.playQueue. On bind,
 * each row first gets the normal look; then the playing look if it matches the playing song; then
 * the selected look if the queue holds it. A row click changes the look locally and passes the
 * song to the registered listener, but only while Global.isConnectKaraBox is true.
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

public class RecyclerSongUsbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final static String TAG = SongAdapter.class.getSimpleName();
    /**
     * When non-null, rows whose singer differs from this name get an "ft " prefix. The
     * two-argument constructor sets it to null, which turns the prefix off.
     */
    public String singer_name = "";
    OnSongUsbClickListener mOnSongUsbClickListener;
    /**
     * Song id to the position it was last bound at. Binding another row with the same id
     * overwrites the entry.
     */
    protected Hashtable<Integer, Integer> hashSongPosition = new Hashtable<>();
    /**
     * Holds the caller's list itself, not a copy. It stays empty when a constructor receives null,
     * so getItemCount returns 0.
     */
    private List<Song> mListSong = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public RecyclerSongUsbAdapter(Context context, List<Song> lstSong) {
        mContext = context;
        singer_name = null;
        mInflater = LayoutInflater.from(context);
        if (lstSong != null) {
            mListSong = lstSong;
        }
    }

    public RecyclerSongUsbAdapter(Context context, List<Song> lstSong, String singerName) {
        mContext = context;
        singer_name = singerName;
        mInflater = LayoutInflater.from(context);
        if (lstSong != null) {
            mListSong = lstSong;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so its layout params apply, but attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_song_vertical, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        // Positions past the end of the list leave the recycled holder as it is.
        if (mListSong.size() <= position) {
            return;
        }

        final Song song = mListSong.get(position);
        hashSongPosition.put(song.getId(), position);

        // Lower-cases the whole name, then upper-cases only its first character, so "MY SONG"
        // shows as "My song". An empty name stays empty.
        StringBuilder songName = new StringBuilder(song.getName().toLowerCase(Locale.ENGLISH));
        if (songName.length() > 0) songName.setCharAt(0, Character.toUpperCase(songName.charAt(0)));
        holder.tvSongName1.setText(songName.toString());

        if ((song.getSingerName() != null)) {
            // Example: singer_name "Anh", song singer "Binh" gives "ft BINH". Equal names, or a
            // null singer_name, give just "BINH".
            if (singer_name != null && !singer_name.equals(song.getSingerName())) {
                holder.tvSingerName1.setText("ft " + song.getSingerName().toUpperCase(Locale.ENGLISH));
            } else {
                holder.tvSingerName1.setText(song.getSingerName().toUpperCase(Locale.ENGLISH));
            }
        }

        // A recycled holder keeps the previous row's look, so the normal look is reset first. The
        // checks below then override it, and a queued song that is also playing ends up with the
        // selected look because that is applied last.
        setNormalUi(holder, position, false, true);

        if (Global.playingSong != null &&
                Global.playingSong.getType() == song.getType() &&
                Global.playingSong.getId() == song.getId()) {
            setPlayingUi(holder);
        }

        // Every queue entry is checked, and the queue index i is shown as a 1-based number. If a
        // song appears in the queue more than once, the last match sets the number.
        if (Global.playQueue != null && Global.playQueue.size() > 0) {
            for (int i = 0; i < Global.playQueue.size(); i++) {
                SongPlay songPlay = Global.playQueue.get(i);
                // Type 1 entries match type 1 songs by id and also set the song's local flag to 1.
                // Type 3 entries match type 3 songs by id; other types never match.
                if (songPlay.getType() == 1) {//local song
                    if (songPlay.getId() == song.getId() && song.getType() == 1) {
                        setSelectedUi(holder, i);
                        song.setLocal(1);
                    }
                } else if (songPlay.getType() == 3 &&
                        song.getType() == 3 &&
                        song.getId() == songPlay.getId()) {
                    setSelectedUi(holder, i);
                }
            }
        }

        holder.llSong1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mOnSongUsbClickListener != null) {
                    // While disconnected, a click changes nothing and the listener is not called.
                    if (!Global.isConnectKaraBox)
                        return;

                    // Clicking a selected row restores its playing or normal look. Clicking any
                    // other row shows it as selected with number queue size + 1, the slot a newly
                    // added song would take. Either way the listener receives the song and its
                    // bind-time position.
                    if (holder.isSelected) {
                        if (Global.playingSong != null
                                && (song.getId() == Global.playingSong.getId()) && (song.getType() == Global.playingSong.getType())) {
                            setPlayingUi(holder);
                        } else {
                            setNormalUi(holder, position, false, true);
                        }

                    } else {
                        setSelectedUi(holder, Global.playQueue.size());
                    }

                    mOnSongUsbClickListener.onSongUsbClick(song, position);
                }
            }
        });

    }

    /**
     * position is a zero-based queue index shown 1-based: index 0 shows "1".
     */
    private void setSelectedUi(ViewHolder holder, int position) {
        holder.isSelected = true;
        holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_gold);
        holder.llIconSelected1.setVisibility(View.VISIBLE);
        holder.llIconSelect1.setVisibility(View.GONE);
        holder.llIconPlaying1.setVisibility(View.GONE);
        holder.tvSelectedSongIndex.setText(position + 1 + "");
        holder.tvSongName1.setTextColor(Color.argb(0xff, 51, 51, 61));
        holder.tvSingerName1.setTextColor(Color.argb(0xff, 51, 51, 61));
    }

    /**
     * Clears isSelected so that the next click on this row takes the select branch.
     */
    private void setPlayingUi(ViewHolder holder) {
        holder.isSelected = false;
        holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_gold);
        holder.llIconSelected1.setVisibility(View.GONE);
        holder.llIconSelect1.setVisibility(View.GONE);
        holder.llIconPlaying1.setVisibility(View.VISIBLE);
        holder.tvSongName1.setTextColor(Color.argb(0xff, 51, 51, 61));
        holder.tvSingerName1.setTextColor(Color.argb(0xff, 51, 51, 61));
    }

    /**
     * Even positions get the blue background and odd ones the white. The two flags are not read.
     */
    private void setNormalUi(ViewHolder holder, int position, boolean flgPressed,
                             boolean flgAlwaysNormal) {
        holder.isSelected = false;
        if (position % 2 == 0) {
            holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_blue);
        } else {
            holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_white);
        }
        holder.llIconSelect1.setVisibility(View.VISIBLE);
        holder.llIconSelected1.setVisibility(View.GONE);

        holder.tvSongName1.setTextColor(Color.argb(0xff, 51, 51, 61));
        holder.tvSingerName1.setTextColor(Color.argb(0xff, 51, 51, 61));

        holder.llIconSelect1.setVisibility(View.VISIBLE);
        holder.llIconSelected1.setVisibility(View.GONE);
        holder.llIconPlaying1.setVisibility(View.GONE);
    }

    /**
     * @return Neu bai hat co san tren usb tra ve true, neu khong tra ve false
     */
    private Boolean checkSongIsLocal(Song song) {
        // Returns true when the local flag is 1. Otherwise it writes local = 1 for this song id to
        // the database and returns false; the Song object's own flag is left unchanged.
        if (song.getLocal() == 1) {
            return true;
        } else {
            // mark the song as local in the database
            DbConnectionSongBook db = new DbConnectionSongBook(mContext);
            db.updateSongLocal(song.getId(), 1);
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

    public void setOnSongClickListener(OnSongUsbClickListener listener) {
        this.mOnSongUsbClickListener = listener;
    }

    /**
     * Receives the song and the position captured when the row was bound.
     */
    public interface OnSongUsbClickListener {
        public void onSongUsbClick(Song song, int position);
    }

    /**
     * isSelected records whether the row currently shows the selected look. The three UI methods
     * set it, and the click handler reads it to choose between unselecting and selecting.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvSongName1;
        TextView tvSingerName1;
        LinearLayout llSong1;
        LinearLayout llIconSelect1;
        LinearLayout llIconSelected1;
        ImageView lineSong1;
        TextView tvSelect1;
        TextView tvSelectedSongIndex;
        LinearLayout llIconPlaying1;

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
