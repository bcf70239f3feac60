package vn.os.remotehd.v2.myenum;

/**
 * Ways the remote can connect to the karaoke box.
 */
public enum ConnectKaraokeBoxType {
	//Connect by Wifi
	TYPE_WIFI,
	
	//Connect by QRCode
	TYPE_QRCODE,
	
	//Connect last wifi
	TYPE_LAST_WIFI;
}
