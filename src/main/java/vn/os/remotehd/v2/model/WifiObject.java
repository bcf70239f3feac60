package vn.os.remotehd.v2.model;

import android.net.wifi.ScanResult;

/**
 * A Wi-Fi network this phone scanned, a row of WifiAdapter.
 */
public class WifiObject {
	private ScanResult scanResult;
	/**
	 * A label for display; an open network must carry the string R.string.wifi_state_open, which
	 * the list compares it with.
	 */
	private String security;
	/**
	 * Signal level from 0 to 3, e.g. WifiManager.calculateSignalLevel(rssi, 4).
	 */
	private int signalStrength;

	/**
	 * scanResult must not be null, because getName reads its SSID directly.
	 */
	public WifiObject(ScanResult scanResult, String security, int signalStrength) {
		this.scanResult = scanResult;
		this.security = security;
		this.signalStrength = signalStrength;
	}

	public ScanResult getScanResult() {
		return scanResult;
	}

	public String getSecurity() {
		return security;
	}

	public int getSignalStrength() {
		return signalStrength;
	}

	/**
	 * The network's SSID.
	 */
	public String getName() {
		// Read from the ScanResult each time; this throws NullPointerException when the object was
		// built with a null scanResult.
		return scanResult.SSID;
	}
}
