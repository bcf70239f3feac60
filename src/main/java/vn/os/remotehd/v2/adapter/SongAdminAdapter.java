/*
 * Binds a list of Song objects to ListView rows for an admin song list, reusing each inflated row
 * through a ViewHolder stored as the row's tag. Each row shows the song title in a bold font
 * loaded from the app assets, and the singer name in upper case. Both texts are yellow when Global
 * reports the song as queued and white otherwise. Taps on the menu button, the row background and
 * the artist text go to the OnSongClickListener, if one is set. The list is kept by reference, so
 * callers change it and then call notifyDataSetChanged to redraw.
 */
package vn.os.remotehd.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.model.Song;

public class SongAdminAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty list, so a null list passed to the constructor gives zero rows instead of
     * failing in getCount.
     */
    private List<Song> mListSong = new ArrayList<Song>();
    private Typeface face;
    /**
     * May stay null; every click handler checks it first, so taps made before a listener is set
     * are ignored.
     */
    OnSongClickListener mOnSongClickListener;
    private boolean isShowDeleteText;

    public void setShowDeleteTextButton(boolean isShowDeleteText) {
        this.isShowDeleteText = isShowDeleteText;
    }

    public SongAdminAdapter(Context context, List<Song> listSong) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (listSong != null) {
            mListSong = listSong;
        }
        // Loaded once per adapter and applied to every title in getView, so rows never reload the
        // font file.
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
        // Ids are just row positions, so they follow the position and not the song when the list
        // is reordered.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The ListView asks only for positions 0 to getCount()-1, so this index is always within
        // the same list that getCount measures.
        final Song item = mListSong.get(position);
        // Rows are inflated and looked up only when no recycled view is offered; later binds read
        // the cached views from the tag.
        if (convertView == null) {
            // Inflated with no parent, so the layout parameters on the row's root element are not
            // applied.
            convertView = mInflater.inflate(R.layout.view_listview_row_admin_song, null);
            holder = new ViewHolder();
            holder.rlBg = (RelativeLayout) convertView.findViewById(R.id.rl_bg_songlist_item);
            holder.title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.artist = (TextView) convertView.findViewById(R.id.txt_artist);
            holder.btnMenu = (Button) convertView.findViewById(R.id.btn_menu);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every shown field is set again on each bind, because a recycled row still carries the
        // last song's text and colors.
        holder.title.setText(item.getName());
        // A null singer name clears the artist text, so a recycled row does not keep the previous
        // song's singer.
        if (item.getSingerName() != null) {
            holder.artist.setText(item.getSingerName().toUpperCase());
        } else {
            holder.artist.setText("");
        }


        holder.title.setTypeface(face);

        // Songs already queued are highlighted
        if (Global.isQueued(1, item.getId())) {
            holder.title.setTextColor(Color.YELLOW);
            holder.artist.setTextColor(Color.YELLOW);
        } else {
            holder.title.setTextColor(Color.WHITE);
            holder.artist.setTextColor(Color.WHITE);
        }

        // Listeners are replaced on each bind, so a recycled row's controls act on the song now
        // captured in the final item, not the one shown before.
        holder.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSongClickListener != null) {
                    mOnSongClickListener.onSelectSongMenu(item);
                }
            }
        });
        // A tap anywhere on the row background reports onSongClick.
        holder.rlBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSongClickListener != null) {
                    mOnSongClickListener.onSongClick(item);
                }
            }
        });

        // The artist text has its own listener, so a tap on it reports onSingerClick rather than
        // the row's onSongClick.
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
     * Holds the row's child views found once at inflation, so getView can rebind without searching
     * the view tree.
     */
    class ViewHolder {
        TextView title;
        TextView artist;
        TextView listenCount;
        RelativeLayout rlBg;
        Button btnMenu;
    }

    /**
     * Each callback gets the Song bound to the tapped row at the time the row was last bound.
     */
    public interface OnSongClickListener {
        void onSelectSongMenu(Song song);

        void onSongClick(Song song);

        void onSingerClick(Song song);
    }

    /**
     * Passing null turns off all three callbacks.
     */
    public void setOnSongClickListener(OnSongClickListener listener) {
        this.mOnSongClickListener = listener;
    }

}
