package vn.os.remotehd.v2.model;

/**
 * A karaoke box found by the discovery broadcast: its name, IP and MAC.
 */
public class ScanWifiObject {
	private String name;
	private String ip;
	/**
	 * Null until setMac is called.
	 */
	private String mac;

	/**
	 * mac is left null here, so code that shows or compares it must handle null.
	 */
	public ScanWifiObject(String name, String ip) {
		this.name = name;
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
