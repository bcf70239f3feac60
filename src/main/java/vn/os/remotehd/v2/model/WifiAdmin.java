/*
 * Holds one Wi-Fi network entry as plain values: its ssid plus four int fields for signal quality,
 * encryption, connected and saved state. Getters and setters read and replace them with no checks
 * or conversion.
 */
package vn.os.remotehd.v2.model;

/**
 * Object WifiAdmin de dieu khien Wi-Fi tren Admin
 */
public class WifiAdmin {
	private String ssid;
	private int signal_quality;
	private int encryption;
	private int connected;
	private int saved;

	/**
	 * This is the only constructor, so every instance starts with all five values supplied.
	 */
	public WifiAdmin(String ssid, int signal_quality, int encryption,
			int connected, int saved) {
		super();
		this.ssid = ssid;
		this.signal_quality = signal_quality;
		this.encryption = encryption;
		this.connected = connected;
		this.saved = saved;
	}
	
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public int getSignal_quality() {
		return signal_quality;
	}
	public void setSignal_quality(int signal_quality) {
		this.signal_quality = signal_quality;
	}
	public int getEncryption() {
		return encryption;
	}
	public void setEncryption(int encryption) {
		this.encryption = encryption;
	}
	public int getConnected() {
		return connected;
	}
	public void setConnected(int connected) {
		this.connected = connected;
	}
	public int getSaved() {
		return saved;
	}
	public void setSaved(int saved) {
		this.saved = saved;
	}
}
