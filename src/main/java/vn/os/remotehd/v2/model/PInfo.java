package vn.os.remotehd.v2.model;

import android.graphics.drawable.Drawable;

/**
 * A launchable installed app: its label, package name and icon.
 */
public class PInfo {
	private String appname;
	private String pname;
	/**
	 * The Drawable is held directly, so a list of PInfo keeps every icon in memory.
	 */
	private Drawable icon;

	public PInfo(String appname, String pname, Drawable icon) {
		this.appname = appname;
		this.pname = pname;
		this.icon = icon;
	}

	public String getAppname() {
		return appname;
	}

	/**
	 * The package name, used to launch the app.
	 */
	public String getPname() {
		return pname;
	}

	/**
	 * May be null.
	 */
	public Drawable getIcon() {
		return icon;
	}
}
