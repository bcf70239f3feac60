/*
 * Shows installed-app records (PInfo) as rows with a name and an icon, and reports a tapped row's
 * record to an optional OnAppClickListener. Rows are recycled through a ViewHolder kept in the
 * view tag. The click handler is rebound on each getView call, so it refers to the row's current
 * record.
 */
package vn.os.remotehd.v2.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.model.PInfo;

public class ListAppAdapter extends ArrayAdapter<PInfo> {

    private Context mContext;
    private List<PInfo> listDatas;

	private int mCornerRadius;
	private int mMargin;
	private Typeface mFont;
	private Typeface mFontText;

    /**
     * The list goes both to ArrayAdapter, which answers count and item queries, and to listDatas,
     * which getView reads by position. getView inflates item_app_adapter itself instead of using
     * textViewResourceId.
     */
    public ListAppAdapter(Context context, int textViewResourceId,
                          List<PInfo> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        listDatas = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final PInfo data = listDatas.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(
                    R.layout.item_app_adapter, null);

            holder.tvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.imvIcon = (ImageView) convertView.findViewById(R.id.imv_app_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvAppName.setText(data.getAppname());
        // A null icon clears the background, so a recycled row does not show the previous app's
        // icon.
        if(data.getIcon() != null) {
			holder.imvIcon.setBackgroundDrawable(data.getIcon());
        } else {
			holder.imvIcon.setBackgroundDrawable(null);
        }

        // Rebinding the handler here keeps a recycled row from reporting the app it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnAppClickListener != null)
                    mOnAppClickListener.onAppClick(data);
            }
        });
        return convertView;
    }

    public void setOnAppClickListener(OnAppClickListener mOnAppClickListener) {
        this.mOnAppClickListener = mOnAppClickListener;
    }

    /**
     * Null until set; taps do nothing then.
     */
    OnAppClickListener mOnAppClickListener;

    public interface OnAppClickListener {
        public void onAppClick(PInfo app);
    }

    private class ViewHolder {
        TextView tvAppName;
        ImageView imvIcon;
    }
}
