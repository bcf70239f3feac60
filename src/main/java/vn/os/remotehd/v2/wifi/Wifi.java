package vn.os.remotehd.v2.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Helpers to match a scanned network with the networks saved on the device.
 */
public class Wifi {

	/**
	 * The BSSID a saved network has when it is not bound to one access point.
	 */
	private static final String BSSID_ANY = "any";

	/**
	 * Returns the saved network with the scan result's SSID, a BSSID that is unset, "any" or the
	 * scan result's, and the same security; null when none matches or the list is unavailable.
	 * A null security is taken from the scan result.
	 */
	public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager,
			ScanResult scanResult, String security) {
		// An unnamed or missing scan result never matches a saved network.
		if (wifiManager == null || scanResult == null || scanResult.SSID == null
				|| scanResult.SSID.length() == 0) {
			return null;
		}
		// Saved SSIDs are stored in quotes.
		String ssid = "\"" + scanResult.SSID + "\"";
		String bssid = scanResult.BSSID;
		if (security == null) {
			security = ConfigSec.getScanResultSecurity(scanResult);
		}
		List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
		// A null list yields null rather than an exception.
		if (configurations == null) {
			return null;
		}
		for (WifiConfiguration config : configurations) {
			// Both the quoted and the bare SSID are accepted, so a saved network stored either way
			// matches.
			if (config.SSID == null || !(ssid.equals(config.SSID) || scanResult.SSID.equals(config.SSID))) {
				continue;
			}
			// A saved network bound to another access point's BSSID is skipped, even when its SSID
			// matches.
			if (config.BSSID == null || BSSID_ANY.equals(config.BSSID)
					|| (bssid != null && bssid.equals(config.BSSID))) {
				// Compared as strings, so a caller-given security must be one of "WEP", "PSK",
				// "EAP" or "OPEN".
				if (security.equals(ConfigSec.getWifiConfigurationSecurity(config))) {
					return config;
				}
			}
		}
		return null;
	}

	/**
	 * Security kinds, as the strings "WEP", "PSK", "EAP" and "OPEN".
	 */
	public static class ConfigSec {
		private static final String SECURITY_WEP = "WEP";
		private static final String SECURITY_PSK = "PSK";
		private static final String SECURITY_EAP = "EAP";
		private static final String SECURITY_OPEN = "OPEN";

		/**
		 * Reads the kind from the scan result's capabilities, e.g. "[WPA2-PSK-CCMP][ESS]" gives
		 * "PSK"; "OPEN" when none of the others is named.
		 */
		public static String getScanResultSecurity(ScanResult scanResult) {
			String cap = scanResult.capabilities;
			if (cap != null) {
				// Checked in the order WEP, PSK, EAP; for example, "[WPA-PSK][WPA2-EAP]" gives
				// PSK.
				if (cap.contains(SECURITY_WEP)) {
					return SECURITY_WEP;
				}
				if (cap.contains(SECURITY_PSK)) {
					return SECURITY_PSK;
				}
				if (cap.contains(SECURITY_EAP)) {
					return SECURITY_EAP;
				}
			}
			return SECURITY_OPEN;
		}

		/**
		 * The same kinds for a saved network, from its key management and WEP keys.
		 */
		private static String getWifiConfigurationSecurity(WifiConfiguration config) {
			// PSK is checked before EAP, so a saved network that allows both reads as PSK.
			if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
				return SECURITY_PSK;
			}
			if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
					|| config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
				return SECURITY_EAP;
			}
			// Only the first WEP key slot is checked; a key in another slot alone reads as OPEN.
			if (config.wepKeys != null && config.wepKeys[0] != null) {
				return SECURITY_WEP;
			}
			return SECURITY_OPEN;
		}
	}
}
