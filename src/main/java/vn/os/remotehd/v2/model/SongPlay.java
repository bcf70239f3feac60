package vn.os.remotehd.v2.model;

/**
 * An entry of the box's play queue, recent list or now-playing info, built by SocketManager from
 * the rows the box sends. Equality is not overridden: entries are compared through their getters.
 */
public class SongPlay {
	/**
	 * The entry's id; for type 1 a song id of the song book.
	 */
	private int id;
	/**
	 * The source kind, e.g. 1 box song, 2 YouTube or SoundCloud, 3 new format, 8 MixCloud.
	 */
	private int type;
	/**
	 * The row's title.
	 */
	private String name;
	/**
	 * The row's artist.
	 */
	private String singerName;
	/**
	 * The row's path: the YouTube video id, SoundCloud id or MixCloud URL of an online song.
	 */
	private String id2;
	/**
	 * The row's author field.
	 */
	private String link;

	/**
	 * Maps title to name, artist to singer name, path to id2 and author to link.
	 */
	public SongPlay(int id, int type, String title, String artist, String author, String path) {
		this.id = id;
		this.type = type;
		this.name = title;
		this.singerName = artist;
		// Note the order: author is stored in link and path in id2, although the arguments come as
		// author then path.
		this.link = author;
		this.id2 = path;
	}

	/**
	 * For old boxes that send bare ids: name, singer name, link and id2 stay null.
	 */
	public SongPlay(int id, int type) {
		// Only id and type are set here.
		this.id = id;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	/**
	 * Read the type before treating id as a song book id or id2 as an online id.
	 */
	public int getType() {
		return type;
	}

	public String getId2() {
		return id2;
	}

	public String getName() {
		return name;
	}

	public String getSingerName() {
		return singerName;
	}

	public String getLink() {
		return link;
	}
}
