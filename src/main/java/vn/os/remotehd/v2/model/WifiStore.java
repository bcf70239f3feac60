package vn.os.remotehd.v2.model;

/**
 * A row of the wifi_store table: a network name and the box IP seen on it.
 */
public class WifiStore {
	private String ssid;
	private String ip;

	/**
	 * Both values are stored as given, without trimming or checks.
	 */
	public WifiStore(String ssid, String ip) {
		this.ssid = ssid;
		this.ip = ip;
	}

	public String getSsid() {
		return ssid;
	}

	public String getIp() {
		return ip;
	}
}
