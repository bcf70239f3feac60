/*
 * Shows a list of Category objects in an AdapterView using the same row layout and ViewHolder
 * reuse as CategoryAdapter, with one Picasso image per row. getView binds the name, calls
 * setImage, and sets a click listener that logs the tap and passes the row's Category to the
 * listener set through setOnCategoryCickListener. setImage picks the placeholder and error
 * drawable from the category id alone.
 */
package vn.os.remotehd.v2.vertical.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.model.Category;

public class OnlineMusicAdapter extends BaseAdapter {
    private static final String TAG = "OnlineMusicAdapter";
    /**
     * Stays null until the setter is called; until then, a tap only writes the log line.
     */
    OnCategoryCickListener onCategoryCickListener;
    private List<Category> mListCategory = new ArrayList<Category>();
    private Context mContext;
    private LayoutInflater mInflater;

    public OnlineMusicAdapter(Context context, List<Category> listCategory) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        if (listCategory != null) {
            mListCategory = listCategory;
        }
    }

    @Override
    public int getCount() {
        return mListCategory.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder;
        final Category category = mListCategory.get(i);
        // Inflates a row and caches its child views only when there is no recycled row; otherwise
        // the holder comes from the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_category_vertical, null);
            mViewHolder = new ViewHolder();
            mViewHolder.llCategory1 = (RelativeLayout) view.findViewById(R.id.ll_category_1);
            mViewHolder.tvNameCategory1 = (TextView) view.findViewById(R.id.tv_category_1);
            mViewHolder.imvCategory1 = (ImageView) view.findViewById(R.id.imv_category_1);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }

        mViewHolder.tvNameCategory1.setText(category.getName());
        setImage(category, mViewHolder.imvCategory1);


        // Rebound on every call, so a recycled row reports the category it currently shows.
        mViewHolder.llCategory1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Adapter", "online adapter click");
                if (onCategoryCickListener != null) {
                    onCategoryCickListener.onCategoryClick(category);
                }
            }
        });


        return view;
    }

    public void setOnCategoryCickListener(OnCategoryCickListener onCategoryCickListener) {
        this.onCategoryCickListener = onCategoryCickListener;
    }

    /**
     * Every id loads the same fixed string, and only the drawable differs. Ids 1, 2 and 3 get
     * their own collection images, and any other id, such as 0, falls back to
     * bg_the_loai_no_avatar_img. The category's type is not checked.
     */
    private void setImage(Category category, ImageView imv) {

        if (category.getId() == 1) {
            Picasso.with(mContext).load("http:media.example").placeholder(R.drawable.img_youtube_collection).error(R.drawable.img_youtube_collection).into(imv);
        } else if (category.getId() == 2) {
            Picasso.with(mContext).load("http:media.example").placeholder(R.drawable.img_soundcloud_collection).error(R.drawable.img_soundcloud_collection).into(imv);
        } else if (category.getId() == 3) {
            Picasso.with(mContext).load("http:media.example").placeholder(R.drawable.img_mixcloud_collection).error(R.drawable.img_mixcloud_collection).into(imv);
        } else {
            Picasso.with(mContext).load("http:media.example").placeholder(R.drawable.bg_the_loai_no_avatar_img).error(R.drawable.bg_the_loai_no_avatar_img).into(imv);
        }

    }

    /**
     * Host callback that receives the tapped row's Category.
     */
    public interface OnCategoryCickListener {
        public void onCategoryClick(Category category);
    }

    class ViewHolder {
        RelativeLayout llCategory1;
        TextView tvNameCategory1;
        ImageView imvCategory1;
    }
}
