package vn.os.remotehd.v2.model;

/**
 * A video of the AH list (AHModel.list), parsed with IDENTITY naming, so the field names are the
 * JSON keys.
 */
public class AHVideo {
	/**
	 * The underscore name must stay, because with IDENTITY naming the field name is the JSON key.
	 */
	private String video_id;
	private String thumb;
	private String title;

	public String getVideo_id() {
		return video_id;
	}

	public String getThumb() {
		return thumb;
	}

	public String getTitle() {
		return title;
	}
}
