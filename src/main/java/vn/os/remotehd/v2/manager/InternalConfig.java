/*
 * Holds four user settings as plain fields that Gson fills and writes by field name. The two
 * display flags start on and the other two start off.
 */
package vn.os.remotehd.v2.manager;

public class InternalConfig {
	boolean isDownloadWithoutConfirm;
	/**
	 * Since the class has a no-argument constructor, Gson keeps this default of true when a saved
	 * file lacks the key.
	 */
	boolean isShowUndownloadedSongs = true;
	boolean isShowHddSongs = true;
	boolean isAutoRun;
	
	public boolean isDownloadWithoutConfirm() {
		return isDownloadWithoutConfirm;
	}
	public void setDownloadWithoutConfirm(boolean isDownloadWithoutConfirm) {
		this.isDownloadWithoutConfirm = isDownloadWithoutConfirm;
	}
	
	public boolean isShowUndownloadedSongs() {
		return isShowUndownloadedSongs;
	}
	public void setShowUndownloadedSongs(boolean isShowUndownloadedSongs) {
		this.isShowUndownloadedSongs = isShowUndownloadedSongs;
	}
	
	public boolean isShowHddSongs() {
		return isShowHddSongs;
	}
	public void setShowHddSongs(boolean isShowHddSongs) {
		this.isShowHddSongs = isShowHddSongs;
	}
	
	public boolean isAutoRun() {
		return isAutoRun;
	}
	public void setAutoRun(boolean isAutoRun) {
		this.isAutoRun = isAutoRun;
	}
	
	@Override
	public String toString() {
		return "InternalConfig [isDownloadWithoutConfirm=" + isDownloadWithoutConfirm + ", "
				+ "isShowUndownloadedSongs=" + isShowUndownloadedSongs + ", "
				+ "isShowHddSongs=" + isShowHddSongs + "]";
	}
}
