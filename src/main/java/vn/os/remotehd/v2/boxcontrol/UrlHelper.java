/*
 * Builds image URLs for model objects. Singer URLs point at the box's IP and depend on the App
 * singleton having one. Category URLs use a fixed host.
 */
package vn.os.remotehd.v2.boxcontrol;

import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.model.Category;
import vn.os.remotehd.v2.model.Singer;

public class UrlHelper {
	public static String getUrl(Singer singer) {
		// Stays null when no IP is known, so callers must handle a null URL.
		String urlServe = null;
		if (App.getInstance().getIp() != null
				&& App.getInstance().getIp().length() > 0) {
			// Location and id form one number; location 2 and id 345 give "2000345".
			String sitIdSinger=String.valueOf(singer.getLocationId()*1000000+singer.getId());
			String address = App.getInstance().getIp();
			// The port is left out when it is not positive or is 80, the HTTP default.
			if (Constant.HOST_PORT_SINGER_IMAGE > 0 && Constant.HOST_PORT_SINGER_IMAGE != 80) {
				urlServe = "http://" + address + ":" + Constant.HOST_PORT_SINGER_IMAGE
						+ "/singer/" + sitIdSinger + ".jpg";
			} else {
				urlServe = "http://" + address + "/singer/" + sitIdSinger+ ".jpg";
			}

		}

		return urlServe;
	}
	
	public static String getUrl(Category c){
		// The category's toString() becomes the file name.
		return "http://abc.com/"+c+".png";
	}
}
