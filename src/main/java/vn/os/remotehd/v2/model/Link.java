package vn.os.remotehd.v2.model;

/**
 * The reply of getyoutubelink (JSON key link): a direct play link.
 */
public class Link {
	/**
	 * The field must stay named link to match the JSON key.
	 */
	private String link;

	public String getLink() {
		return link;
	}
}
