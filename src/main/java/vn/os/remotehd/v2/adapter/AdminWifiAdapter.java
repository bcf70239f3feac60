/*
 * Binds a list of WifiAdmin records to list rows, each showing a numbered name, a state label and
 * a signal icon. getView reuses recycled rows through a ViewHolder stored as the view tag. It
 * picks the label and icon family from the record's flags and attaches a click handler that passes
 * the row's record to the single registered OnWifiClickListener. The adapter keeps the list
 * reference it was given, so count and item lookups follow that list as it stands at each call.
 */
package vn.os.remotehd.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.model.WifiAdmin;

public class AdminWifiAdapter extends BaseAdapter {

    private static final String TAG = "AdminWifiAdapter";
    private Context mContext;
    private List<WifiAdmin> listDatas;

    public AdminWifiAdapter(Context context, List<WifiAdmin> datas) {
        mContext = context;
        listDatas = datas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final WifiAdmin data = listDatas.get(position);
        ViewHolder holder = null;
        // Only a fresh row inflates the layout and looks up its views; a recycled row gets its
        // holder back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(
                    R.layout.item_wifi_adapter, null);

            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvSecurity = (TextView) convertView.findViewById(R.id.tv_security);
            holder.imvSignalStrength = (ImageView) convertView.findViewById(R.id.imv_singal_strength);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Colors are reset on every bind, so a recycled row always starts from black text.
        holder.tvName.setTextColor(Color.BLACK);
        holder.tvSecurity.setTextColor(Color.BLACK);

        // Display numbering starts at 1, so position 0 shows as "1. " followed by the SSID.
        holder.tvName.setText((position+1) + ". " + data.getSsid());

        // The checks run in priority order: connected beats saved, and saved beats the encryption
        // flag, so a saved open network gets the locked icon. Signal quality divided by 25 picks
        // the icon level. For example, 60 gives 2 (third icon), and 100 gives 4, which falls to
        // the default case.
        if(data.getConnected() == 1){
            holder.tvSecurity.setText(mContext.getString(R.string.wifi_state_connected));
            showIconConnectedWifi(holder.imvSignalStrength, data.getSignal_quality()/25);
        }else
        if(data.getSaved() == 1){
            holder.tvSecurity.setText(mContext.getString(R.string.wifi_state_saved));
            showIconPrivateWifi(holder.imvSignalStrength, data.getSignal_quality()/25);
        }else
            if(data.getEncryption() == 0){
            holder.tvSecurity.setText(mContext.getString(R.string.wifi_state_open));
            showIconOpenWifi(holder.imvSignalStrength, data.getSignal_quality()/25);
        }else{
            holder.tvSecurity.setText(mContext.getString(R.string.wifi_state_secure));
            showIconPrivateWifi(holder.imvSignalStrength, data.getSignal_quality()/25);
        }

        // A new listener is set on each bind, so the click reports the record now shown in this
        // row, not the one the recycled view held before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnWifiClickListener != null)
                    mOnWifiClickListener.OnWifiClick(data);
            }
        });
        return convertView;
    }

    /**
     * Levels 0 to 3 map to the four icons in order, and any other level uses the fourth icon. The
     * locked and open icon methods below repeat this mapping with their own drawables.
     */
    private void showIconConnectedWifi(ImageView imv_wifi, int level){
        switch (level){
            case 0:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_connected_1);
                break;
            case 1:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_connected_2);
                break;
            case 2:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_connected_3);
                break;
            case 3:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_connected_4);
                break;
            default:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_connected_4);
                break;
        }
    }

    private void showIconPrivateWifi(ImageView imv_wifi, int level){
        switch (level){
            case 0:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_locked_1);
                break;
            case 1:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_locked_2);
                break;
            case 2:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_locked_3);
                break;
            case 3:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_locked_4);
                break;
            default:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_locked_4);
                break;
        }
    }

    private void showIconOpenWifi(ImageView imv_wifi, int level){
        switch (level){
            case 0:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_open_1);
                break;
            case 1:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_open_2);
                break;
            case 2:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_open_3);
                break;
            case 3:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_open_4);
                break;
            default:
                imv_wifi.setBackgroundResource(R.drawable.ic_signal_open_4);
                break;
        }
    }

    public void setOnWifiClickListener(OnWifiClickListener mOnWifiClickListener) {
        this.mOnWifiClickListener = mOnWifiClickListener;
    }

    /**
     * Null until set; clicks are ignored while it is null.
     */
    OnWifiClickListener mOnWifiClickListener;

    public interface OnWifiClickListener {
        public void OnWifiClick(WifiAdmin wifi);
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvSecurity;
        ImageView imvSignalStrength;
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public Object getItem(int position) {

        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so an id names a slot rather than a particular network
        // once the list changes.
        return position;
    }
}
