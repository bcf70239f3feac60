/*
 * Shows a list of singers as rows in an AdapterView, each with the singer's name and an image
 * loaded by Picasso. The image URL comes from UrlHelper.getUrl, with a fallback drawable while
 * loading and on error. A row click hands the Singer to the registered listener. A static getUrl
 * also builds an image URL from the app's IP, a port constant and a combined singer id.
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
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.model.Singer;

public class SingerAdapter extends BaseAdapter {
	private static final String TAG = "SingerAdapter";
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Stays empty when the constructor receives null, so getCount returns 0. Otherwise the
	 * caller's list is used directly.
	 */
	private List<Singer> mListSinger = new ArrayList<Singer>();
	OnSingerClickListener mOnSingerClickListener;

	public SingerAdapter(Context context, List<Singer> lstSinger) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		if (lstSinger != null) {
			mListSinger = lstSinger;
		}

	}

	@Override
	public int getCount() {
		return mListSinger.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers get the singer through the click listener
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Singer singer = mListSinger.get(position);
		// Views are inflated and looked up only for a new row. The holder is kept in the tag so
		// recycled rows reuse the found views.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_singer_vertical, null);
			final ViewHolder holder = new ViewHolder();
			holder.llSinger1 = (RelativeLayout) convertView
					.findViewById(R.id.ll_singer_1);
			holder.imvSinger1 = (ImageView) convertView
					.findViewById(R.id.imv_singer_1);
			holder.tvSingerName1 = (TextView) convertView
					.findViewById(R.id.tv_singer_name_1);

			convertView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvSingerName1.setText(singer.getName());
		// Uses UrlHelper.getUrl, not the static getUrl of this class.
		final String url = UrlHelper.getUrl(singer);
		Picasso.with(mContext)
				.load(url)
				.placeholder(R.drawable.bg_list_no_avatar_man)
				.error(R.drawable.bg_list_no_avatar_man)
				.into(holder.imvSinger1);

		// The listener is set again on every getView call, so a recycled row reports the singer it
		// currently shows.
		holder.llSinger1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSingerClickListener != null) {
					mOnSingerClickListener.OnSingerClick(singer);
				}
			}
		});

		return convertView;
	}

	public void setOnSingerClickListener(OnSingerClickListener listener) {
		this.mOnSingerClickListener = listener;
	}

	public interface OnSingerClickListener {
		public void OnSingerClick(Singer singer);
	}

	class ViewHolder {
		RelativeLayout llSinger1;
		ImageView imvSinger1;
		TextView tvSingerName1;
	}

	public static String getUrl(Singer singer) {
		String url = null;
		if (App.getInstance().getIp() != null
				&& App.getInstance().getIp().length() > 0) {
			int singerId = singer.getLocationId()
					* 1000000 + singer.getId();
			String ip = App.getInstance().getIp();
			if (Constant.HOST_PORT_SINGER_IMAGE > 0 && Constant.HOST_PORT_SINGER_IMAGE != 80) {
				url = "http://" + ip + ":" + Constant.HOST_PORT_SINGER_IMAGE + "/singer/"
						+ singerId + ".jpg";
			} else {
				url = "http://" + ip + "/singer/"
						+ singerId + ".jpg";
			}
		}
		return url;
	}
}
