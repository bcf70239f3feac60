/*
 * Binds MixCloudSong items into a RecyclerView as item_mix_cloud rows. Each row shows a
 * title-cased name, the uploader name in capitals, whether the song is already in the shared
 * Global.playQueue, and a progress bar and timer for a song being previewed. onBindViewHolder
 * first resets each recycled row to its striped normal look. If a queue entry of type 8 has the
 * song's URL as id2, it then marks the row selected with its 1-based queue slot. Finally it
 * switches between the singer line and the preview panel according to isPlaying. Click listeners
 * are attached once per holder and forward to the OnSongClickListener, looking the song up by
 * adapter position at tap time. The adapter only reads the songs' playback fields and the queue,
 * so callers must update them and notify the adapter for rows to refresh.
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
import vn.os.remotehd.v2.model.MixCloudSong;
import vn.os.remotehd.v2.model.SongPlay;

public class MixCloudAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final String TAG = SongAdapter.class.getSimpleName();
    /**
     * Stays null until setOnSongClickListener is called; until then, every tap is ignored.
     */
    OnSongClickListener mOnSongClickListener;
    /**
     * Empty by default, so getItemCount is 0 when the constructor gets null; a non-null list is
     * kept by reference.
     */
    private List<MixCloudSong> mListSong = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public MixCloudAdapter(Context mContext, List<MixCloudSong> mListSong) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        if (mListSong != null) {
            this.mListSong = mListSong;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the XML layout params apply and
        // RecyclerView adds the view itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_mix_cloud, parent, false);
        return new MixCloudAdapter.ViewHolder(rootView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards against a position past the end of the list; such a holder is left showing
        // whatever it had before.
        if (position >= mListSong.size()) {
            return;
        }

        final MixCloudSong currentSong = mListSong.get(position);

        ViewHolder viewHolder = (ViewHolder) holder;
        // Title-cases the name by lowering the whole string with the English locale and then
        // raising the first character, so "HELLO World" becomes "Hello world". The name must be
        // non-empty, because charAt(0) on an empty builder throws.
        StringBuilder str = new StringBuilder(currentSong.getName().toLowerCase(Locale.ENGLISH));
        str.setCharAt(0, Character.toUpperCase(str.charAt(0)));

        String songName = str.toString();
        viewHolder.tvSongName1.setText(songName);
        // Upper-cased with the English locale, so the result does not depend on the device
        // language.
        viewHolder.tvSingerName1.setText(currentSong.getUser().getName().toUpperCase(Locale.ENGLISH));
        viewHolder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
        viewHolder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
        // Resets the recycled holder first, so a row that was selected for an earlier song loses
        // its gold background and index. The position's parity picks the stripe colour.
        setNormalUi(viewHolder, position, false, true);


        if (Global.playQueue != null && Global.playQueue.size() > 0) {
            //Check neu da them bai hat
            String url = String.valueOf(currentSong.getUrl());
            // Scans the queue in order and stops at the first match, so a song queued twice shows
            // its earliest slot. String.valueOf turns a null URL into the text "null" rather than
            // throwing.
            for (int i = 0; i < Global.playQueue.size(); i++) {
                SongPlay queueSong = Global.playQueue.get(i);
                if (queueSong.getType() == 8 && queueSong.getId2().equals(url)) {
                    // The index passed here is 0-based; setSelectedUi shows it plus one, so the
                    // head of the queue reads 1.
                    setSelectedUi(viewHolder, i);
                    break;

                }
            }
        }

        // Only a song being previewed shows the progress panel. Every other row hides it and shows
        // the singer line, which also clears the panel on recycled holders.
        if (currentSong.isPlaying()) {
            viewHolder.progressBar.setMax(currentSong.getDuration());
            viewHolder.progressBar.setProgress(currentSong.getCurrent());
            // getCurrent is divided by 1000 to get seconds, which are then split into minutes and
            // seconds: 125000 gives 125 s, that is 2 min 5 s, shown as "02:05". Minutes are not
            // capped at 59, so 3600000 shows "60:00".
            int totalSecs = currentSong.getCurrent() / 1000;
            int mins = totalSecs / 60;
            int secs = totalSecs % 60;
            viewHolder.tvTimer.setText(String.format("%02d:%02d", mins, secs));
            // The icon shows the action a tap would take: play while paused, pause while playing.
            if (currentSong.isPause()) {
                viewHolder.imvPlayPause.setBackgroundResource(R.drawable.item_play_try_soundcloud);
            } else {
                viewHolder.imvPlayPause.setBackgroundResource(R.drawable.item_pause_try_soundcloud);
            }
            viewHolder.llSingerName.setVisibility(View.GONE);
            viewHolder.rlTryListening.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llSingerName.setVisibility(View.VISIBLE);
            viewHolder.rlTryListening.setVisibility(View.GONE);
        }
    }


    /**
     * Gives a queued row its look: gold background, the selected icon and the 1-based queue slot,
     * with the select and playing icons hidden.
     */
    private void setSelectedUi(MixCloudAdapter.ViewHolder viewHolder, int i) {
        viewHolder.isSelected = true;
        viewHolder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_gold);
        viewHolder.llIconSelected1.setVisibility(View.VISIBLE);
        viewHolder.llIconSelect1.setVisibility(View.INVISIBLE);
        viewHolder.llIconPlaying1.setVisibility(View.INVISIBLE);
        viewHolder.tvSelectedSongIndex.setText(i + 1 + "");
        viewHolder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
        viewHolder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
    }

    private void setPlayingUi(MixCloudAdapter.ViewHolder viewHolder) {
        viewHolder.isSelected = false;
        viewHolder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_gold);
        viewHolder.llIconSelected1.setVisibility(View.INVISIBLE);
        viewHolder.llIconSelect1.setVisibility(View.INVISIBLE);
        viewHolder.llIconPlaying1.setVisibility(View.VISIBLE);
        viewHolder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
        viewHolder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
    }

    /**
     * Sets the unselected look: odd positions get the blue background and even ones white, so rows
     * 0, 1 and 2 are white, blue and white. isNormal controls whether the text colours are reset.
     */
    private void setNormalUi(MixCloudAdapter.ViewHolder viewHolder, int position, boolean isPlaying, boolean isNormal) {
        viewHolder.isSelected = false;
        if (position % 2 == 1) {
            viewHolder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_blue);
        } else {
            viewHolder.llSong1.setBackgroundResource(R.drawable.bg_song_item_normal_white);
        }
        if (isNormal) {
            viewHolder.tvSongName1.setTextColor(Color.argb(255, 51, 51, 61));
            viewHolder.tvSingerName1.setTextColor(Color.argb(255, 51, 51, 61));
        }
        viewHolder.llIconSelect1.setVisibility(View.VISIBLE);
        viewHolder.llIconSelected1.setVisibility(View.INVISIBLE);
        viewHolder.llIconPlaying1.setVisibility(View.INVISIBLE);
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
        this.mOnSongClickListener = onSongClickListener;
    }

    /**
     * Row callbacks: onSongClick fires for a tap on the row body, onTry for the preview button,
     * and onPausePlaySong for the play/pause control, which passes no song.
     */
    public interface OnSongClickListener {
        public void onSongClick(MixCloudSong mixCloudSong);

        public void onTry(MixCloudSong mixCloudSong);

        public void onPausePlaySong();
    }

    /**
     * Non-static inner class, so its listeners can reach the adapter's list and listener field.
     * The findViewById lookups run once per holder, not once per bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSongName1;
        public TextView tvSingerName1;
        public LinearLayout llSong1;
        public LinearLayout llIconSelect1;
        public LinearLayout llIconSelected1;
        public ImageView lineSong1;
        public TextView tvSelect1;
        public TextView tvSelectedSongIndex;
        public LinearLayout llIconPlaying1;
        public boolean isSelected;
        public LinearLayout llSingerName;
        public ImageView imvTryListening;
        public RelativeLayout rlTryListening;
        public ProgressBar progressBar;
        public TextView tvTimer;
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

            // Toggles playback without naming a song, leaving the host to decide which preview to
            // act on.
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
                    // getAdapterPosition() is read when clicked, giving the row the holder
                    // currently shows; it is NO_POSITION while the list is changing, and the tap
                    // is then dropped.
                    if (mOnSongClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnSongClickListener.onTry(mListSong.get(getAdapterPosition()));
                    }
                }
            });

            llSong1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time, the same way the preview button above does.
                    if (mOnSongClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnSongClickListener.onSongClick(mListSong.get(getAdapterPosition()));
                    }
                }
            });
        }


    }
}
