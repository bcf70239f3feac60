/*
 * Feeds a list of Category objects to an AdapterView as item_category_vertical rows, each showing
 * a name and an image loaded with Picasso. getView reuses recycled rows through a ViewHolder kept
 * in the row's tag. It fills in the text, asks setImage for the picture, and rebinds a click
 * listener that passes the row's Category to the listener set through setOnCategoryCickListener.
 * setImage takes the URL from UrlHelper and picks the placeholder and error drawable from the
 * category's type and id. The constructor keeps the caller's list by reference, so later changes
 * to it appear once the host calls notifyDataSetChanged.
 */
package vn.os.remotehd.v2.vertical.adapter;

import android.content.Context;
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
import vn.os.remotehd.v2.boxcontrol.UrlHelper;
import vn.os.remotehd.v2.model.Category;

public class CategoryAdapter extends BaseAdapter {
    private static final String TAG = "CategoryAdapter";
    /**
     * Optional callback that stays null until the setter is called; until then, row taps do
     * nothing.
     */
    OnCategoryCickListener onCategoryCickListener;
    /**
     * Starts as an empty list, so getCount returns 0 when the constructor is given null.
     */
    private List<Category> mListCategory = new ArrayList<Category>();
    private Context mContext;
    private LayoutInflater mInflater;

    public CategoryAdapter(Context context, List<Category> listCategory) {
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

    /**
     * Row ids are simply positions, so an item's id changes when items before it are added or
     * removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder;
        // Declared final so the click listener below captures the item of this particular bind.
        final Category category = mListCategory.get(i);
        // A null convertView means there is no row to recycle. A new row is inflated and its child
        // views are cached in a ViewHolder on the tag, so later binds skip findViewById.
        if (view == null) {
            // Inflated without a parent, so layout params declared on the XML root are not
            // applied.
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


        // A fresh listener is set on every bind and replaces the one from the row's previous item,
        // so a recycled row reports the category it now shows.
        mViewHolder.llCategory1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Each call issues one Picasso request for url into imv, using the same drawable as
     * placeholder and error image. Types 2 and 1 each map a fixed set of ids to their own
     * drawables and fall back to bg_the_loai_no_avatar_img. For example, type 1 with id 5 uses
     * img_category_5, while type 1 with id 44 gets the fallback.
     */
    private void setImage(Category category, ImageView imv) {
        String url = UrlHelper.getUrl(category);
        if (category.getType() == 2) {
            if (category.getId() == 44) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_language_english).error(R.drawable.img_language_english).into(imv);
            } else if (category.getId() == 81) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_language_japanese).error(R.drawable.img_language_japanese).into(imv);
            } else if (category.getId() == 82) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_language_korean).error(R.drawable.img_language_korean).into(imv);
            } else if (category.getId() == 84) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_language_vietnamese).error(R.drawable.img_language_vietnamese).into(imv);
            } else if (category.getId() == 86) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_language_chinese).error(R.drawable.img_language_chinese).into(imv);
            } else if (category.getId() == 861) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_language_mainland).error(R.drawable.img_language_mainland).into(imv);
            } else if (category.getId() == 862) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_language_hongkong).error(R.drawable.img_language_hongkong).into(imv);
            } else if (category.getId() == 863) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_language_taiwan).error(R.drawable.img_language_taiwan).into(imv);
            } else {
                Picasso.with(mContext).load(url).placeholder(R.drawable.bg_the_loai_no_avatar_img).error(R.drawable.bg_the_loai_no_avatar_img).into(imv);
            }

        }else if (category.getType() == 1) {
            if (category.getId() == 1) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_category_1).error(R.drawable.img_category_1).into(imv);
            } else if (category.getId() == 2) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_category_2).error(R.drawable.img_category_2).into(imv);
            } else if (category.getId() == 3) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_category_3).error(R.drawable.img_category_3).into(imv);
            } else if (category.getId() == 4) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_category_4).error(R.drawable.img_category_4).into(imv);
            } else if (category.getId() == 5) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_category_5).error(R.drawable.img_category_5).into(imv);
            } else if (category.getId() == 6) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_category_6).error(R.drawable.img_category_6).into(imv);
            } else if (category.getId() == 7) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_category_7).error(R.drawable.img_category_7).into(imv);
            } else if (category.getId() == 8) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_category_8).error(R.drawable.img_category_8).into(imv);
            } else if (category.getId() == 9) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.img_category_9).error(R.drawable.img_category_9).into(imv);
            } else {
                Picasso.with(mContext).load(url).placeholder(R.drawable.bg_the_loai_no_avatar_img).error(R.drawable.bg_the_loai_no_avatar_img).into(imv);
            }
        }

    }

    /**
     * Implemented by the host to receive the Category of a tapped row.
     */
    public interface OnCategoryCickListener {
        public void onCategoryClick(Category category);
    }

    /**
     * Holds the three child views of one row and is stored in that row's tag.
     */
    class ViewHolder {
        RelativeLayout llCategory1;
        TextView tvNameCategory1;
        ImageView imvCategory1;
    }
}
