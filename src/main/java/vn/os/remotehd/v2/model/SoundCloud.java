package vn.os.remotehd.v2.model;

/**
 * A SoundCloud track. Parsed with both the IDENTITY and the snake_case naming, so the parsed
 * fields have one-word names (JSON keys id, title, duration, user.username). The other fields are
 * the preview state set by the list screen; they are transient, so Gson neither reads nor writes
 * them.
 */
public class SoundCloud {
	/**
	 * Kept as a long, because an int field would fail to parse ids above 2147483647.
	 */
	private long id;
	private String title;
	/**
	 * In milliseconds; also overwritten with the player's duration during a preview.
	 */
	private int duration;
	/**
	 * The nested key is username here, not name as in MixCloud.
	 */
	private User user;

	/**
	 * Preview position in milliseconds.
	 */
	private transient int current;
	private transient boolean playing;
	private transient boolean pause;
	/**
	 * Position of the track in the screen's list.
	 */
	private transient int index;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public User getUser() {
		return user;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * This overwrites the parsed value, so the API's duration is lost once a preview sets it.
	 */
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
	 * The track's uploader.
	 */
	public static class User {
		private String username;

		public String getUsername() {
			return username;
		}
	}
}
