/*
 * Fills ListView rows with YouTube videos, showing each title and a thumbnail loaded by Picasso. A
 * row gets the playing mark when Global.playingSong's id2 equals the video id. It gets the queued
 * mark when any Global.playQueue entry's id2 equals that id. Tapping a row passes its video to the
 * callback set through setiYoutubeVideoAdapterCallBack.
 */
package vn.os.remotehd.v2.vertical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.model.YoutubeVideo;
import vn.os.remotehd.v2.sm.libs.XLog;

public class YoutubeVideoAdapter extends BaseAdapter {
    private static final String TAG = "YoutubeVideoAdapter";
    private Context mContext;
    /**
     * Keeps the caller's list reference when one is given; null leaves this empty list and a count
     * of zero.
     */
    private List<YoutubeVideo> mListVideo = new ArrayList<YoutubeVideo>();
    private LayoutInflater mInflater;

    public YoutubeVideoAdapter(Context mContext, List<YoutubeVideo> listData) {

        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        if (listData != null) {
            mListVideo = listData;
        }
    }

    @Override
    public int getCount() {
        return mListVideo.size();
    }

    @Override
    public Object getItem(int location) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final YoutubeVideo item = mListVideo.get(position);
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_youtube_video, null);
            holder = new ViewHolder();
            holder.imvThumb = (ImageView) view.findViewById(R.id.imv_thumb);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.imvSelectedState = (ImageView) view.findViewById(R.id.imv_selected_state);
            holder.imvPlaying = (ImageView) view.findViewById(R.id.imv_playing);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvName.setText(item.getSnippet().getTitle());
        // Picasso shows bg_youtube_place_holder while the medium thumbnail loads and again if
        // loading fails. Loading into a recycled ImageView replaces that view's earlier request,
        // so an old thumbnail does not land on the new row.
        Picasso.with(mContext).load(item.getSnippet().getThumbnails().getMedium().getUrl()).placeholder(R.drawable.bg_youtube_place_holder).error(R.drawable.bg_youtube_place_holder).into(holder.imvThumb);
        // The listener is replaced on each bind so a recycled row reports the video it now shows.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (iYoutubeVideoAdapterCallBack != null) {
                    iYoutubeVideoAdapterCallBack.onClickVideo(item);
                }

            }
        });

        // Both marks are hidden first because a recycled row may still show those of its last
        // video.
        holder.imvSelectedState.setVisibility(View.GONE);
        holder.imvPlaying.setVisibility(View.GONE);
        // A playing song without an id2 is skipped, so only entries carrying a video id can mark a
        // row as playing.
        if (Global.playingSong != null && Global.playingSong.getId2() != null) {
            XLog.d("Global.playingSong: " + Global.playingSong.getId2() + " item.getId().getVideoId(): " + item.getId().getVideoId() + " name: " + item.getSnippet().getTitle());
            if (Global.playingSong.getId2().equals(item.getId().getVideoId())) {
                holder.imvPlaying.setVisibility(View.VISIBLE);
            }
        }

        // Global.playQueue is iterated without a null check, unlike the other adapters. A queue
        // entry with a null id2 (an old box's bare song id) matches no video.
        for (SongPlay sp : Global.playQueue) {
            // Stops at the first match; this mark shows only that the video is queued, not its
            // place in the queue.
            if (sp != null && item.getId().getVideoId().equals(sp.getId2())) {
                holder.imvSelectedState.setVisibility(View.VISIBLE);
                break;
            }
        }
        return view;
    }

    class ViewHolder {
        public ImageView imvThumb, imvSelectedState, imvPlaying;
        public TextView tvName;
    }

    /**
     * interface to handle click item
     */
    public interface IYoutubeVideoAdapterCallBack {
        void onClickVideo(YoutubeVideo youtubeVideo);

        void onPreview(YoutubeVideo youtubeVideo);
    }

    /**
     * One callback for all rows, read on each tap; null makes taps do nothing.
     */
    IYoutubeVideoAdapterCallBack iYoutubeVideoAdapterCallBack;

    public void setiYoutubeVideoAdapterCallBack(IYoutubeVideoAdapterCallBack iYoutubeVideoAdapterCallBack) {
        this.iYoutubeVideoAdapterCallBack = iYoutubeVideoAdapterCallBack;
    }
}
