/*
 * Binds SoundCloud tracks from the constructor's list into RecyclerView rows. onBindViewHolder
 * resets each row through setNormalUi. It then applies setSelectedUi when a type 2 entry of
 * Global.playQueue holds the track's id as a string. While the track's own isPlaying flag is set,
 * the singer line is swapped for a progress bar, timer and play or pause control. Listeners are
 * attached once per ViewHolder and find their track through getAdapterPosition at tap time. They
 * report row, preview and play/pause taps to the one OnSongClickListener.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.model.SoundCloud;

public class SoundCloudAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final static String TAG = SongAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Keeps the caller's list reference when one is given; null leaves this empty list and a count
     * of zero.
     */
    private List<SoundCloud> mListSong = new ArrayList<SoundCloud>();
    private LayoutInflater mInflater;

    public SoundCloudAdapter(Context context, List<SoundCloud> listData) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        if (listData != null) {
            mListSong = listData;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the layout params from
        // item_sound_cloud and leaves attaching the row to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound_cloud, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position past the end of the list leaves the row as it was.
        if (position >= mListSong.size()) {
            return;
        }
        SoundCloud soundCloud = mListSong.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // The title is lower-cased with its first letter raised: "HELLO WORLD" becomes "Hello
        // world".
        StringBuilder sb = new StringBuilder(soundCloud.getTitle().toLowerCase(Locale.ENGLISH));
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        String songName = sb.toString();
        viewHolder.tvSongName1.setText(songName);
        viewHolder.tvSingerName1.setText(soundCloud.getUser().getUsername().toUpperCase(Locale.ENGLISH));
        viewHolder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
        viewHolder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
        // Resets the row first, since a recycled holder may still carry another track's selected
        // style.
        setNormalUi(viewHolder, position, false, true);

        if (Global.playQueue != null && Global.playQueue.size() > 0) {
            // Queue entries keep SoundCloud ids as text in id2, so the numeric id is converted
            // before comparing. The first match wins and its index is shown one-based, so queue
            // position 0 shows "1".
            String soundCloudId = String.valueOf(soundCloud.getId());
            for (int i = 0; i < Global.playQueue.size(); i++) {
                SongPlay sp = Global.playQueue.get(i);
                if (sp.getType() == 2 && sp.getId2().equals(soundCloudId)) {
                    setSelectedUi(viewHolder, i);
                    break;
                }
            }
        }
        if (soundCloud.isPlaying()) {
            viewHolder.progressBar.setMax(soundCloud.getDuration());
            viewHolder.progressBar.setProgress(soundCloud.getCurrent());
            // getCurrent is taken as milliseconds: 125000 gives 125 seconds, so mins 2 and seconds
            // 5, shown as "02:05".
            int mins = soundCloud.getCurrent() / 1000 / 60;
            int seconds = soundCloud.getCurrent() / 1000 % 60;
            viewHolder.tvTimer.setText(String.format("%02d:%02d", mins, seconds));
            // While paused the play image is shown, and otherwise the pause image, so the icon
            // offers the opposite action.
            if (soundCloud.isPause()) {
                viewHolder.imvPlayPause.setBackgroundResource(R.drawable.item_play_try_soundcloud);
            } else {
                viewHolder.imvPlayPause.setBackgroundResource(R.drawable.item_pause_try_soundcloud);
            }
            // The preview controls take the singer line's place only while this track is playing.
            viewHolder.llSingerName.setVisibility(View.GONE);
            viewHolder.rlTryListening.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llSingerName.setVisibility(View.VISIBLE);
            viewHolder.rlTryListening.setVisibility(View.GONE);
        }
    }

    /**
     * Gold background with the selected icon numbered from the queue index i. INVISIBLE rather
     * than GONE keeps the hidden icons' space, so the row layout does not shift.
     */
    private void setSelectedUi(ViewHolder holder, int i) {
        holder.isSelected = true;
        holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_gold);
        // selected state and selected song index
        holder.llIconSelected1.setVisibility(View.VISIBLE);
        holder.llIconSelect1.setVisibility(View.INVISIBLE);
        holder.llIconPlaying1.setVisibility(View.INVISIBLE);
        holder.tvSelectedSongIndex.setText("" + (i + 1));
        holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
        holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
    }

    /**
     * Gold background with only the playing icon shown; clears isSelected.
     */
    private void setPlayingUi(ViewHolder holder) {
        holder.isSelected = false;
        holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_gold);
        holder.llIconSelected1.setVisibility(View.INVISIBLE);
        holder.llIconSelect1.setVisibility(View.INVISIBLE);
        holder.llIconPlaying1.setVisibility(View.VISIBLE);
        holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
        holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
    }

    /**
     * Odd positions get the blue background and even ones white. Text colour is reset only when
     * color is true, and only the plain select icon stays visible.
     */
    private void setNormalUi(ViewHolder holder, int i, boolean isPlaying, boolean color) {
        holder.isSelected = false;
        if (i % 2 == 1) {
            holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_blue);
        } else {
            holder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_white);
        }
        if (color) {
            holder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
            holder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
        }
        holder.llIconSelect1.setVisibility(View.VISIBLE);
        holder.llIconSelected1.setVisibility(View.INVISIBLE);
        holder.llIconPlaying1.setVisibility(View.INVISIBLE);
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSongName1, tvSingerName1;
        public LinearLayout llSong1;
        public LinearLayout llIconSelect1, llIconSelected1, llIconPlaying1, llSingerName;
        public ImageView lineSong1, imvTryListening;
        public RelativeLayout rlTryListening;
        public TextView tvSelect1, tvSelectedSongIndex, tvTimer;
        /**
         * Set by setSelectedUi and cleared by setNormalUi and setPlayingUi, so after a bind it
         * tells whether the track was found in the queue.
         */
        public boolean isSelected;
        public ProgressBar progressBar;
        public ImageView imvPlayPause;
        public RelativeLayout rlPlayPause;

        public ViewHolder(View view) {
            super(view);
            tvSongName1 = (TextView) view.findViewById(R.id.tv_song_name_1);
            tvSingerName1 = (TextView) view.findViewById(R.id.tv_singer_name_1);
            llSong1 = (LinearLayout) view.findViewById(R.id.ll_song_1);
            llIconSelect1 = (LinearLayout) view.findViewById(R.id.ll_icon_select_1);
            llIconSelected1 = (LinearLayout) view.findViewById(R.id.ll_icon_selected_1);
            lineSong1 = (ImageView) view.findViewById(R.id.line_song_1);
            tvSelect1 = (TextView) view.findViewById(R.id.tv_select_1);
            tvSelectedSongIndex = (TextView) view.findViewById(R.id.tv_selected_song_index);
            llIconPlaying1 = (LinearLayout) view.findViewById(R.id.ll_icon_playing_1);
            llSingerName = (LinearLayout) view.findViewById(R.id.ll_singer_name);
            imvTryListening = (ImageView) view.findViewById(R.id.imv_try_music_sound_cloud);
            rlTryListening = (RelativeLayout) view.findViewById(R.id.rl_try_listening);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            tvTimer = (TextView) view.findViewById(R.id.tv_timer);
            imvPlayPause = (ImageView) view.findViewById(R.id.imv_pause_play);
            rlPlayPause = (RelativeLayout) view.findViewById(R.id.rl_play_pause);
            // Listeners are made once per holder, so they cannot capture a bound position; the two
            // below read getAdapterPosition when tapped. This one passes no track, only that play
            // or pause was pressed.
            rlPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSongClickListener != null) {
                        mOnSongClickListener.onPausePlaySong();
                    }
                }
            });
            imvTryListening.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION (-1) while the list is changing, and the
                    // tap is then dropped.
                    if (mOnSongClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnSongClickListener.onTry(mListSong.get(getAdapterPosition()));
                    }
                }
            });
            llSong1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSongClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnSongClickListener.onSongClick(mListSong.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public interface OnSongClickListener {
        void onSongClick(SoundCloud soundCloud);

        void onTry(SoundCloud soundCloud);

        void onPausePlaySong();
    }

    /**
     * One listener shared by all rows and read at tap time, so setting it after rows exist still
     * takes effect.
     */
    OnSongClickListener mOnSongClickListener;

    public void setOnSongClickListener(OnSongClickListener mOnSongClickListener) {
        this.mOnSongClickListener = mOnSongClickListener;
    }
}
