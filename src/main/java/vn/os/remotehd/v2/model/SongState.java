package vn.os.remotehd.v2.model;

/**
 * A song id with its download state on the box; state 1 means downloaded.
 */
public class SongState {
	private int id;
	/**
	 * Compare the state with 1 for downloaded; other values are kept as the box sent them.
	 */
	private int state;

	public SongState(int id, int state) {
		this.id = id;
		this.state = state;
	}

	public int getId() {
		return id;
	}

	public int getState() {
		return state;
	}
}
