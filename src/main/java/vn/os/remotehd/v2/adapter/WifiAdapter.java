/*
 * Binds WifiObject scan entries to list rows, each showing a numbered network name, a status or
 * security line and a signal icon. For every row, it looks up a saved WifiConfiguration for the
 * scan result. If that configuration is current, or the device is joined to the same SSID and
 * BSSID, the row reflects the supplicant state. A connected network gets a highlight color, a
 * connected icon and an "ip_changed" event when a network connection exists. Every other row shows
 * its security text and an open or locked icon, chosen by comparing that text with the
 * open-network string. Row taps are passed to the OnWifiClickListener.
 */
package vn.os.remotehd.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.model.WifiObject;
import vn.os.remotehd.v2.sm.libs.XUtil;
import vn.os.remotehd.v2.wifi.Wifi;

public class WifiAdapter extends ArrayAdapter<WifiObject> {

    private static final String TAG = "WifiAdapter";
    private Context mContext;
    private int mCornerRadius;
    private int mMargin;
    /**
     * The same list given to the ArrayAdapter base class; getView reads rows from it directly.
     */
    private List<WifiObject> listDatas;
    private Typeface mFont;
    private Typeface mFontText;

    /**
     * The resource id only goes to the base class; getView inflates item_wifi_adapter itself and
     * never uses it.
     */
    public WifiAdapter(Context context, int textViewResourceId, List<WifiObject> listDatas) {
        super(context, textViewResourceId, listDatas);

        mContext = context;
        this.listDatas = listDatas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The position comes from the base count of the same list, so this index stays in range.
        final WifiObject wifiItem = listDatas.get(position);
        // Rows are inflated and searched only once; recycled rows reuse the holder kept in the
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_wifi_adapter, null);

            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvSecurity = (TextView) convertView.findViewById(R.id.tv_security);
            viewHolder.imvSignalStrength = (ImageView) convertView.findViewById(R.id.imv_singal_strength);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The name is reset to white on every bind, because a recycled row may still have the
        // highlight color of a connected network.
        viewHolder.tvName.setTextColor(Color.WHITE);
        // The security type worked out from the raw scan result is used only to find the saved
        // configuration; the shown text comes from the WifiObject.
        String security = Wifi.ConfigSec.getScanResultSecurity(wifiItem.getScanResult());
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Null means there is no saved configuration for this network, and the row is drawn as a
        // plain scan entry in the outer else branch.
        WifiConfiguration conf = Wifi.getWifiConfiguration(wm, wifiItem.getScanResult(), security);

        if (conf != null) {
            // CURRENT marks the configuration the system treats as active.
            boolean isCurrentWifi = conf.status == WifiConfiguration.Status.CURRENT;
            WifiInfo connInfo = wm.getConnectionInfo();
            // The connected SSID may be reported wrapped in quotes
            boolean inRange = connInfo != null && (connInfo.getSSID().equals(wifiItem.getScanResult().SSID) || connInfo.getSSID().equals("\"" + wifiItem.getScanResult().SSID + "\""));
            // The access point address must match too, so another access point with the same name
            // is not shown as connected.
            boolean isInSameBSSID = connInfo != null && inRange && TextUtils.equals(connInfo.getBSSID(), wifiItem.getScanResult().BSSID);

            if (isCurrentWifi || isInSameBSSID) {
                SupplicantState suppState = wm.getConnectionInfo().getSupplicantState();
                // The supplicant state is mapped to a broader connection stage that can be
                // compared with NetworkInfo values.
                NetworkInfo.DetailedState detState = WifiInfo.getDetailedStateOf(suppState);
                // OBTAINING_IPADDR counts as connected, so the row reads connected while an
                // address is still being assigned.
                if (detState == NetworkInfo.DetailedState.CONNECTED || detState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    viewHolder.tvSecurity.setText(mContext.getString(R.string.wifi_state_connected));
                    // Sent from getView, so the event goes out each time the connected row is
                    // bound, not once per connection.
                    if (XUtil.hasNetworkConnection(mContext)) {
                        XUtil.sendEvent(mContext, "ip_changed");
                    }
                    // The connected network's name uses the theme color instead of the white set
                    // above.
                    viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.text_wifi_name));

                    int signalStrength = wifiItem.getSignalStrength();
                    // Only the connected case uses the connected icon set; the states below leave
                    // the icon as it is.
                    showIconConnectedWifi(viewHolder.imvSignalStrength, signalStrength);

                } else if (detState == NetworkInfo.DetailedState.CONNECTING) {
                    viewHolder.tvSecurity.setText(mContext.getString(R.string.connecting));

                } else if (detState == NetworkInfo.DetailedState.DISCONNECTED) {
                    // A known network in DISCONNECTED state is reported with the authentication
                    // error text.
                    viewHolder.tvSecurity.setText(mContext.getString(R.string.auth_error));

                } else if (detState == NetworkInfo.DetailedState.AUTHENTICATING) {
                    viewHolder.tvSecurity.setText(mContext.getString(R.string.auth_connecting));
                }
            } else {

                // A saved network that is not active is shown the same way as an unsaved one.
                viewHolder.tvSecurity.setText("" + wifiItem.getSecurity());
                int signalStrength = wifiItem.getSignalStrength();
                // Open or locked is decided by matching the displayed security text against the
                // open-network string resource.
                if (wifiItem.getSecurity().equals(mContext.getString(R.string.wifi_state_open))) {
                    showIconOpenWifi(viewHolder.imvSignalStrength, signalStrength);

                } else {
                    showIconPrivateWifi(viewHolder.imvSignalStrength, signalStrength);
                }
            }
        } else {
            viewHolder.tvSecurity.setText("" + wifiItem.getSecurity());
            int signalStrength = wifiItem.getSignalStrength();
            if (wifiItem.getSecurity().equals(mContext.getString(R.string.wifi_state_open))) {
                showIconOpenWifi(viewHolder.imvSignalStrength, signalStrength);

            } else {
                showIconPrivateWifi(viewHolder.imvSignalStrength, signalStrength);
            }
        }

        // Numbering starts at 1 from the row position, so position 0 shows "1. " before the name.
        viewHolder.tvName.setText((position + 1) + ". " + wifiItem.getName());
        // Set again on each bind so a recycled row reports the network it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnWifiClickListener != null) {
                    mOnWifiClickListener.OnWifiClick(wifiItem);
                }
            }
        });

        return convertView;
    }

    /**
     * Strengths 0 to 3 map to the four connected icons in rising order; any other value leaves the
     * current background unchanged.
     */
    private void showIconConnectedWifi(ImageView imv, int signalStrength) {
        switch (signalStrength) {
            case 0:
                imv.setBackgroundResource(R.drawable.ic_signal_connected_1);
                break;
            case 1:
                imv.setBackgroundResource(R.drawable.ic_signal_connected_2);
                break;
            case 2:
                imv.setBackgroundResource(R.drawable.ic_signal_connected_3);
                break;
            case 3:
                imv.setBackgroundResource(R.drawable.ic_signal_connected_4);
                break;
            default:
                break;
        }
    }

    /**
     * Same 0 to 3 mapping for secured networks, using the locked icons.
     */
    private void showIconPrivateWifi(ImageView imv, int signalStrength) {
        switch (signalStrength) {
            case 0:
                imv.setBackgroundResource(R.drawable.ic_signal_locked_1);
                break;
            case 1:
                imv.setBackgroundResource(R.drawable.ic_signal_locked_2);
                break;
            case 2:
                imv.setBackgroundResource(R.drawable.ic_signal_locked_3);
                break;
            case 3:
                imv.setBackgroundResource(R.drawable.ic_signal_locked_4);
                break;
            default:
                break;
        }
    }

    /**
     * Same 0 to 3 mapping for open networks; out-of-range values keep whatever icon is already
     * there.
     */
    private void showIconOpenWifi(ImageView imv, int signalStrength) {
        switch (signalStrength) {
            case 0:
                imv.setBackgroundResource(R.drawable.ic_signal_open_1);
                break;
            case 1:
                imv.setBackgroundResource(R.drawable.ic_signal_open_2);
                break;
            case 2:
                imv.setBackgroundResource(R.drawable.ic_signal_open_3);
                break;
            case 3:
                imv.setBackgroundResource(R.drawable.ic_signal_open_4);
                break;
            default:
                break;
        }
    }

    /**
     * Caches the three row views found when the row was inflated.
     */
    private class ViewHolder {
        TextView tvName;
        TextView tvSecurity;
        ImageView imvSignalStrength;
    }

    /**
     * Receives the WifiObject of the tapped row.
     */
    public interface OnWifiClickListener {

        public void OnWifiClick(WifiObject item);
    }

    /**
     * May be null; getView checks it on every tap, so taps are ignored until a listener is set.
     */
    OnWifiClickListener mOnWifiClickListener;

    public void setOnWifiClickListener(OnWifiClickListener listener) {
        this.mOnWifiClickListener = listener;
    }
}
