/*
 * Holds two static helpers: a hex encoder for strings and a background download of the song
 * database from the box. The download uses the IP held by the App singleton and builds the URL
 * from the singer-image port. It writes the response into temp.db in the app cache directory.
 * Progress, completion, failure and a missing IP are all reported through the listener, and these
 * calls run on the worker thread rather than the caller's thread.
 */
package vn.os.remotehd.v2.boxcontrol;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.listener.IOnDownloadSongListener;
import vn.os.remotehd.v2.sm.libs.XLog;

public class Tools {

	protected static final String TAG = "Tools";

	/**
	 * Each byte of the string in the platform default charset becomes two uppercase hex digits,
	 * high nibble first; for example "A" is byte 0x41 and gives "41".
	 */
	public static String encode(String urlString){
		String hex="0123456789ABCDEF";
		byte[] buf=urlString.getBytes();
		StringBuilder sb = new StringBuilder(2*buf.length);
		for (int i=0;i<buf.length;i++){
			sb.append(hex.charAt((buf[i] & 0xf0)>>4));
			sb.append(hex.charAt((buf[i] & 0x0f)>>0));
		}
		return sb.toString();
	}

	public static void downloadSongDatabase(final Context context, final IOnDownloadSongListener mCallback) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Without a non-empty IP no request is made, and the listener gets onNoIp instead.
				if (App.getInstance().getIp() != null && App.getInstance().getIp().length() > 0) {
					String url = "http://"+App.getInstance().getIp()+":"+Constant.HOST_PORT_SINGER_IMAGE+"/database/data.db";
					XLog.d("SyncData", url);

					long totalLenght;
					long totalDownload = 0;
					int percent;
					int percentTemp = 0;

					String pathCache= context.getCacheDir().getAbsolutePath();

					InputStream in = null;
					OutputStream out = null;
					try {
						URL urlDownload = new URL(url);
						HttpURLConnection urlConnection = (HttpURLConnection) urlDownload.openConnection();
						urlConnection.setConnectTimeout(1000);

						// The length in the response header is the denominator of the progress
						// percentage.
						totalLenght = urlConnection.getContentLength();

						// Any earlier temp.db is deleted and recreated, so each download starts
						// from an empty file.
						File f = new File(pathCache + "/" + "temp.db");

						in = urlConnection.getInputStream();
						if (f.exists()) {
							f.delete();
						}
						f.createNewFile();

						out = new FileOutputStream(f);

						byte[] buffer = new byte[4*1024];
						int len=0;
						while((len=in.read(buffer))!=-1){
							out.write(buffer, 0, len);
							totalDownload = totalDownload + len;
							// Integer percent of bytes received; with a 409600-byte body, 40960
							// bytes read gives 10.
							percent = (int) (totalDownload * 100 / totalLenght);
							// The listener is called only when the integer percent rises, so it
							// gets at most one update per percent step.
							if (percent > percentTemp) {
								percentTemp = percent;
								if(mCallback != null){
									mCallback.OnUpdateProgress(percent);
								}
							}

						}
						out.flush();

						if (mCallback != null) {
							mCallback.onDownloaded();
						}
					} catch (Exception e) {
						e.printStackTrace();
						XLog.d(TAG, "Exception =" + e.getMessage());
						if (mCallback != null) {
							mCallback.onDownloadError();
						}
					} finally {
						XLog.d(TAG, "finally");
						try {
							if (out != null) {
								out.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				else{
					if(mCallback!=null){
						mCallback.onNoIp();
					}
				}
			}
		});
		t.start();
	}
}
