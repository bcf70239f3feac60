package vn.os.remotehd.v2.model;

/**
 * A MixCloud cloudcast, parsed with IDENTITY naming (JSON keys name, url, user.name). The other
 * fields are the preview state set by the list screen; they are transient, so Gson neither reads
 * nor writes them.
 */
public class MixCloudSong {
	private String name;
	/**
	 * The cloudcast's page URL, also its id in the play queue (type 8).
	 */
	private String url;
	/**
	 * The nested owner object is read from user.name; user stays null when the key is missing.
	 */
	private User user;

	/**
	 * Preview duration and position in milliseconds, from the player.
	 */
	private transient int duration;
	/**
	 * A freshly parsed song always starts with these preview fields at 0 and false, because Gson
	 * skips transient fields.
	 */
	private transient int current;
	private transient boolean playing;
	private transient boolean pause;
	/**
	 * Position of the song in the screen's list.
	 */
	private transient int index;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public User getUser() {
		return user;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The cloudcast's owner.
	 */
	public static class User {
		private String name;

		public String getName() {
			return name;
		}
	}
}
