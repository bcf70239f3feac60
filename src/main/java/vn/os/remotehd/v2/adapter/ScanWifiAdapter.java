/*
 * Lists scanned Wi-Fi networks as name-only rows with striped backgrounds, and hands a tapped
 * network to an optional onClickWifiItem listener. getView recycles rows through a ViewHolder
 * stored as the view tag. Every method reads the list passed to the constructor.
 */
package vn.os.remotehd.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.model.ScanWifiObject;

public class ScanWifiAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ScanWifiObject> mListItems;

    public ScanWifiAdapter(Context context, List<ScanWifiObject> listItems) {
        mInflater = LayoutInflater.from(context);
        mListItems = listItems;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ScanWifiObject item = mListItems.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.view_listview_row_wifi, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_name);

            holder.llParent = (LinearLayout)convertView.findViewById(R.id.ll_parent);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(item.getName());
        // Stripes by position: even rows (0, 2, ...) get a pale blue tint and odd rows get white.
        // The color is set on every bind, so recycled rows switch color correctly.
        if (position % 2 == 0)
            holder.llParent.setBackgroundColor(Color.argb(255, 239, 249, 251));
        else
            holder.llParent.setBackgroundColor(Color.WHITE);

        // Rebound per bind, so the tap reports the network now shown rather than the one the
        // recycled view first displayed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				if(mOnClickWifiItem != null){
					mOnClickWifiItem.onConnectWifi(item);
				}
            }
        });

		return convertView;
	}

    public void setOnClickWifiItem(onClickWifiItem mOnClickWifiItem){
        this.mOnClickWifiItem = mOnClickWifiItem;
    }

	/**
	 * Null until setOnClickWifiItem is called; taps are ignored until then.
	 */
	private onClickWifiItem mOnClickWifiItem;
	public  interface onClickWifiItem{
		public void onConnectWifi(ScanWifiObject wifi);
	}

	class ViewHolder {
		public TextView name, ip;
		public LinearLayout llParent;
	}

}
