/*
 * Binds a list of Song objects to ListView rows for an autoplay admin screen, reusing rows through
 * a ViewHolder stored as the row tag. Each row shows the title and the upper-case singer in a font
 * loaded from the app assets, and that font is also used on the two button labels. The text color
 * is chosen in a fixed order. Yellow means Global reports the song as queued; otherwise the
 * matching entry in Global.downloadedSongs decides, and failing that the song's own local flag.
 * Add, delete, row and artist taps are passed to the OnSongClickListener with the row's Song. The
 * list is held by reference, so callers edit it and then call notifyDataSetChanged.
 */
package vn.os.remotehd.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongState;

public class SongAdminAutoplayAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Empty by default, so a null list from the constructor shows no rows.
     */
    private List<Song> mListSong = new ArrayList<Song>();
    private Typeface face;
    /**
     * Left null until setOnSongClickListener; every handler checks it, so taps before then do
     * nothing.
     */
    OnSongClickListener mOnSongClickListener;

    public SongAdminAutoplayAdapter(Context context, List<Song> listSong) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (listSong != null) {
            mListSong = listSong;
        }
        // Read from the assets once per adapter and reused by every row bound later.
        face = Typeface.createFromAsset(mContext.getAssets(), "fonts/Mark Simonson - Proxima Nova Bold.otf");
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
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Position ranges over 0 to getCount()-1, the same list that getCount sizes.
        final Song item = mListSong.get(position);
        if (convertView == null) {
            // Inflation and view lookups run only for new rows; recycled rows take their holder
            // from the tag.
            convertView = mInflater.inflate(R.layout.view_listview_row_admin_autoplay_song, null);
            holder = new ViewHolder();
            holder.rlBg = (RelativeLayout) convertView.findViewById(R.id.rl_bg_songlist_item);
            holder.title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.artist = (TextView) convertView.findViewById(R.id.txt_artist);
            holder.btnAddSongToAutoplay = (ImageButton) convertView.findViewById(R.id.btn_add_song_to_autoplay);
            holder.btnDeleteSong = (ImageButton) convertView.findViewById(R.id.btn_delete_song);
            holder.tvAddSongToAutoplay = (TextView) convertView.findViewById(R.id.tv_add_song_to_autoplay);
            holder.tvDeleteSong = (TextView) convertView.findViewById(R.id.tv_delete_song);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Title and colors are set on every bind, because a recycled row keeps the previous song's
        // values.
        holder.title.setText(item.getName());
        if (item.getSingerName() != null) {
            holder.artist.setText(item.getSingerName().toUpperCase());
        }


        holder.title.setTypeface(face);
        // The add and delete labels use the same font as the title.
        holder.tvAddSongToAutoplay.setTypeface(face);
        holder.tvDeleteSong.setTypeface(face);

        // Queued songs are yellow, available songs white, unavailable ones gray
        if (Global.isQueued(1, item.getId())) {
            holder.title.setTextColor(Color.YELLOW);
            holder.artist.setTextColor(Color.YELLOW);
        } else if (Global.downloadedSongs != null && Global.downloadedSongs.size() > 0) {
            SongState songState = null;
            // Linear search by id where the first match wins, so if ids repeat in downloadedSongs,
            // the earliest entry decides; the search runs again for every row bound.
            for(SongState s : Global.downloadedSongs){
                if(s.getId() == item.getId()){
                    songState = s;
                    break;
                }
            }
            if(songState != null) {
                // A matching entry overrides the song's local flag: state 1 gives white and any
                // other state gives gray. For example, a song with local 1 and an entry with state
                // 0 shows gray.
                if(songState.getState() == 1){
                    holder.title.setTextColor(Color.WHITE);
                    holder.artist.setTextColor(Color.WHITE);
                }else{
                    holder.title.setTextColor(Color.GRAY);
                    holder.artist.setTextColor(Color.GRAY);
                }
            }else {
                // With no entry for this song, the local flag decides: 1 gives white and any other
                // value gives gray.
                if(item.getLocal() == 1){
                    holder.title.setTextColor(Color.WHITE);
                    holder.artist.setTextColor(Color.WHITE);
                }else {
                    holder.title.setTextColor(Color.GRAY);
                    holder.artist.setTextColor(Color.GRAY);
                }
            }
        } else if(item.getLocal() == 1){
            holder.title.setTextColor(Color.WHITE);
            holder.artist.setTextColor(Color.WHITE);
        } else {
            holder.title.setTextColor(Color.GRAY);
            holder.artist.setTextColor(Color.GRAY);
        }

        // The add button reports onSelectSongMenu; the listener has no separate add callback.
        holder.btnAddSongToAutoplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSongClickListener != null) {
                    mOnSongClickListener.onSelectSongMenu(item);
                }
            }
        });

        // Reports the row's song to onDeleteSong. The adapter does not remove it from the list
        // itself.
        holder.btnDeleteSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSongClickListener != null) {
                    mOnSongClickListener.onDeleteSong(item);
                }
            }
        });

        // A tap on the row background reports onSongClick.
        holder.rlBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSongClickListener != null) {
                    mOnSongClickListener.onSongClick(item);
                }
            }
        });

        // A tap on the artist text goes to onSingerClick instead of the row's onSongClick.
        holder.artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSongClickListener != null) {
                    mOnSongClickListener.onSingerClick(item);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views found at inflation so rebinding skips findViewById.
     */
    class ViewHolder {
        TextView title;
        TextView artist;
        TextView listenCount;
        RelativeLayout rlBg;
        ImageButton btnAddSongToAutoplay;
        ImageButton btnDeleteSong;
        TextView tvAddSongToAutoplay;
        TextView tvDeleteSong;
    }

    /**
     * Every callback receives the Song captured when its row was last bound.
     */
    public interface OnSongClickListener {
        void onSelectSongMenu(Song song);
        void onDeleteSong(Song song);
        void onSongClick(Song song);
        void onSingerClick(Song song);
    }

    /**
     * Setting null turns off all four callbacks.
     */
    public void setOnSongClickListener(OnSongClickListener listener) {
        this.mOnSongClickListener = listener;
    }

}
