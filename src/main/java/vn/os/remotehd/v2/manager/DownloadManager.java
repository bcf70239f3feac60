/*
 * Downloads one file at a time over HTTP into a fixed temp file in the cache directory, checks it
 * against a given MD5, then copies it to the target path. Results go through
 * DownloadManagerCallBack from the download thread. A second request while threadDownload is alive
 * or isDownloading is set gets onDownloading and starts nothing. A request also needs more than 50
 * MiB free in the cache directory, or it gets onStorageNotEnough.
 */
package vn.os.remotehd.v2.manager;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.sm.libs.XLog;

public class DownloadManager {
	
	private final static String TAG = "DownloadManager";
	/**
	 * Taken from App when the single instance is created.
	 */
	private final Context context = App.getInstance().getApplicationContext();
	private Thread threadDownload = null;
	/**
	 * Set before the thread starts and cleared in its finally block.
	 */
	private boolean isDownloading;
	
	private static DownloadManager instance;
	
	public static DownloadManager getInstance(){
		if(instance == null){
			instance = new DownloadManager();
		}
		return instance;
	}
	
	/**
	 * The thread sees the interrupt only between buffer reads. isDownloading stays true until its
	 * finally block runs, so a new call before then still gets onDownloading.
	 */
	public void stop(){
		if(threadDownload != null && threadDownload.isAlive()){
			threadDownload.interrupt();
			threadDownload = null;
		}
	}
	
	/**
	 * Checks run in order (live thread, flag, free space), and each early exit reports through the
	 * callback, when one is given. Otherwise it returns at once and the work runs on
	 * threadDownload.
	 */
	public void startDownloadUrl(final String linkDownload, final String md5, final String savePath, DownloadManagerCallBack downloadManagerCallBack){
		
		if(threadDownload != null && threadDownload.isAlive()){
			if(downloadManagerCallBack != null){
				downloadManagerCallBack.onDownloading();
			}
			return;
		}
		
		if(isDownloading){
			if(downloadManagerCallBack != null){
				downloadManagerCallBack.onDownloading();
			}
			return;
		}
		
		if(!checkFreeStorage()){
			if(downloadManagerCallBack != null){
				downloadManagerCallBack.onStorageNotEnough();
			}
			return;
		}
		
		this.isDownloading = true;
		threadDownload = new Thread(new Runnable() {
			@Override
			public void run() {
				
				XLog.d("download ", linkDownload);
				String absolutePath = context.getCacheDir().getAbsolutePath();
				InputStream inputStream = null;
				OutputStream outputStream = null;
	            try {


	                URL downloadUrl = new URL(linkDownload);
	                HttpURLConnection urlConnection = (HttpURLConnection) downloadUrl.openConnection();
	                urlConnection.setConnectTimeout(1000);
	                
	                // With the length unknown, getContentLength gives -1, so the computed progress
	                // is negative and no progress is reported.
	                long lenghtOfFile = urlConnection.getContentLength();
	                long byteDownloaded = 0;



	                // The same temp name is used for every download and is replaced each time.
	                String pathFile = absolutePath + "/fileTmp"; 
	                File file = new File(pathFile);
	                
	                inputStream = urlConnection.getInputStream();



	                if (file.exists())
	                    file.delete();

	                file.createNewFile();
	                outputStream = new FileOutputStream(file);

	                int numberOfByteRead;
	                byte buffer [] = new byte[4096];
	                int percentProgress = 0;	                
	                while ((numberOfByteRead = inputStream.read(buffer)) != -1) {
	                    // stop() ends the download here, with no result reported
	                    if (Thread.currentThread().isInterrupted()) {
	                    	return;
	                    }
	                    outputStream.write(buffer, 0, numberOfByteRead);
	                    byteDownloaded = byteDownloaded + numberOfByteRead;
	                    // For example, with a 1,000,000-byte file, one 4096-byte read gives
	                    // 409600/1000000 = 0, and three reads (12288 bytes) give 1. The callback
	                    // fires only when the whole percent rises, so at most 100 times.
	                    int progress = (int)(100*byteDownloaded/lenghtOfFile);
	                    
	                    if(progress > percentProgress){
	                    	// Update
	                    	if(downloadManagerCallBack != null){
	                    		downloadManagerCallBack.onDownloadProgress(progress);
	                    	}

	                    	percentProgress = progress;
	                    }
	                }

	                outputStream.flush();
	                
	                // An empty or null md5 also fails here, so a checksum is required for every
	                // download.
	                if(!checkMD5(md5, file)){
	                	if(downloadManagerCallBack != null){
	                		downloadManagerCallBack.onDownloadError("ERROR: file's checksum incorrect");
	                	}
	                	return;
	                }
	                
	                // move file to save
	                File fileTemp = new File(pathFile);
	                File fileSave = new File(savePath);
	                // Copies the bytes through file channels rather than renaming; the temp file
	                // is left in the cache.
	                FileChannel src = new FileInputStream(fileTemp).getChannel();
	                FileChannel dst = new FileOutputStream(fileSave).getChannel();
	                try {
	                	src.transferTo(0, src.size(), dst);
	                	XLog.d(TAG, "Rename to " + fileSave.getAbsolutePath() +  " result ok");
	                } catch (Exception e) {
	                	XLog.d(TAG, "Rename to " + fileSave.getAbsolutePath() +  " result fail");
	                	// reported as a download error below, not as a download
	                	throw e;
	                } finally {
	                	if (src != null) {
                            src.close();
                        }
                        if (dst != null) {
                            dst.close();
                        }
	                }
	                if (downloadManagerCallBack != null) {
                        // Sent only after both the checksum and the copy succeed.
                        downloadManagerCallBack.onDownloaded();
                    }
	                
	            }catch ( Exception e ) {
	            	// Covers a bad URL, connection, write or copy failures, and the copy error
	            	// rethrown above.
	            	isDownloading = false;
	                e.printStackTrace();
	                XLog.d(TAG, "Exception =" + e.getMessage());
	                if(downloadManagerCallBack != null){
	                	downloadManagerCallBack.onDownloadError(e.getMessage());
	                }
	            }finally{
	            	XLog.d(TAG, "finally");
	            	// Runs on every exit, including the interrupt and checksum returns, so the
	            	// flag is always cleared.
	            	isDownloading = false;
	            	try {
						if(outputStream != null){
		            		outputStream.close();
		            	}
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
			}
		});

		threadDownload.start();
	}
	
	@SuppressWarnings("deprecation")
	private boolean checkFreeStorage() {
		String path = context.getCacheDir().getAbsolutePath();
		StatFs stat = new StatFs(path);
		long bytesAvailable;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
		} else {
			bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
		}
		
		int size = 50 * 1024 * 1024;
		XLog.d("SyncData", "File size: " + size + " - Free: " + bytesAvailable);
		
		return bytesAvailable > size;
	}
	
	/**
	 * Returns false for an empty md5, a null file or a digest that can't be computed; otherwise it
	 * compares hex strings ignoring case.
	 */
	public boolean checkMD5(String md5, File updateFile) {
    	if (TextUtils.isEmpty(md5) || updateFile == null) {
			XLog.e(TAG, "MD5 string empty or updateFile null");
    		return false;
    	}
    	
    	String calculatedDigest = calculateMD5(updateFile);
    	if (calculatedDigest == null) {
    		XLog.e(TAG, "calculatedDigest null");
    		return false;
    	}
    	
    	XLog.v(TAG, "Calculated digest: " + calculatedDigest);
    	XLog.v(TAG, "Provided digest: " + md5);
    	
    	return calculatedDigest.equalsIgnoreCase(md5);
    }
	
	/**
	 * The digest is read as an unsigned BigInteger, whose hex form drops leading zeros. "%32s"
	 * pads it back with spaces, which are turned into '0', so a digest starting with byte 0x0a
	 * still gives 32 characters, the first being '0'. It returns null if MD5 is unavailable, the
	 * file can't be opened or a read fails.
	 */
	public String calculateMD5(File updateFile) {
    	MessageDigest digest;
    	try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			XLog.e(TAG, "Exception while getting digest: " + e.getMessage());
			return null;
		}

    	InputStream is;
		try {
			is = new FileInputStream(updateFile);
		} catch (FileNotFoundException e) {
			XLog.e(TAG, "Exception while getting FileInputStream: " + e.getMessage());
			return null;
		}

    	byte[] buffer = new byte[8192];
    	int read;
    	try {
    		while ((read = is.read(buffer)) > 0) {
    			digest.update(buffer, 0, read);
    		}
    		byte[] md5sum = digest.digest();
    		BigInteger bigInt = new BigInteger(1, md5sum);
    		String output = String.format("%32s", bigInt.toString(16)).replace(' ', '0');
    		return output;
    	} catch (IOException e) {
    		XLog.e(TAG, "Unable to process file for MD5: " + e.getMessage());
    		return null;
    	} finally {
    		try {
    			is.close();
    		} catch (IOException e) {
    			XLog.e(TAG, "Exception on closing MD5 input stream: " + e.getMessage());
    		}
    	}
    }

	public interface DownloadManagerCallBack{
		void onDownloadProgress(int percent);
		void onDownloaded();
		void onDownloading();
		void onDownloadError(String errorMess);
		void onStorageNotEnough();
	}
}
