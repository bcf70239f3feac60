package vn.os.remotehd.v2.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.model.PInfo;

/**
 * Holds the launchable apps installed on the device, collected once at start, for the app list
 * screen.
 */
public class AppManager {

	private static AppManager instance;

	/**
	 * Replaced as a whole by init, so a reader never sees a half-filled list.
	 */
	private volatile List<PInfo> listApps = new ArrayList<>();

	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * Collects the apps with a launcher entry, except this app, with their label, package name
	 * and icon. Loads icons, so call it off the UI thread.
	 */
	public void init() {
		Context context = App.getInstance();
		if (context == null) {
			// Before the application object exists the list stays as it was.
			return;
		}
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		List<PInfo> apps = new ArrayList<>();
		List<String> packages = new ArrayList<>();
		String ownPackage = context.getPackageName();
		if (resolveInfos != null) {
			for (ResolveInfo info : resolveInfos) {
				if (info.activityInfo == null) {
					continue;
				}
				String pname = info.activityInfo.packageName;
				// An app with several launcher entries is listed once.
				if (pname == null || pname.equals(ownPackage) || packages.contains(pname)) {
					continue;
				}
				packages.add(pname);
				CharSequence label = info.loadLabel(pm);
				// Falls back to the package name when an app has no label.
				apps.add(new PInfo(label != null ? label.toString() : pname, pname, info.loadIcon(pm)));
			}
		}
		listApps = apps;
	}

	/**
	 * Empty until init has run.
	 */
	public List<PInfo> getListApps() {
		// Returns the held list itself, not a copy, so a caller's changes are seen by every reader
		// until the next init.
		return listApps;
	}
}
