/*
 * Shows the strings from the constructor's list as tags in a RecyclerView, one TextView each, and
 * reports a tapped tag's text to the OnTagClickListener. The click listener is set once per
 * ViewHolder. It looks the tag up by getAdapterPosition when tapped, so it follows the row's
 * current position after rebinding.
 */
package vn.os.remotehd.v2.vertical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.os.remotehd.v2.R;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final static String TAG = "TagAdapter";
    private Context mContext;
    /**
     * Keeps the caller's list reference when one is given; null leaves this empty list and a count
     * of zero.
     */
    private List<String> mListTag = new ArrayList<String>();
    private LayoutInflater mInflater;

    public TagAdapter(Context mContext, List<String> listData) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        if (listData != null) {
            mListTag = listData;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position past the end of the list leaves the row untouched.
        if (position >= mListTag.size()) {
            return;
        }
        final String tag = mListTag.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.tvTag.setText(tag);
    }

    @Override
    public int getItemCount() {
        return mListTag.size();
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
        public TextView tvTag;

        public ViewHolder(View view) {
            super(view);
            tvTag = (TextView) view.findViewById(R.id.tv_tag);
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION (-1) during list changes, and the tap is
                    // then dropped.
                    if (onTagClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onTagClickListener.onClickTag(mListTag.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * interface to handle click item
     */
    public interface OnTagClickListener {
        void onClickTag(String tag);
    }

    /**
     * Read at tap time, so a listener set after rows exist still applies; null makes taps do
     * nothing.
     */
    OnTagClickListener onTagClickListener;

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }
}
