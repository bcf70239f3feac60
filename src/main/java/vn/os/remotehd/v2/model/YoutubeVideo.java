/*
 * Holds one YouTube search result as a tree of small holders: the item points to an Id with the
 * video id and a Snippet with title, description, thumbnails and broadcast kind, and Thumbnails
 * holds only the medium Thumbnail with its URL. Gson fills the tree from JSON by field name, and
 * the constructors let the same tree be built in code, for example from an AH video's id, title
 * and thumb.
 */
package vn.os.remotehd.v2.model;

/**
 * An item of a YouTube search response (JSON keys id.videoId, snippet.title,
 * snippet.description, snippet.thumbnails.medium.url, snippet.liveBroadcastContent), also built by
 * hand from AH videos.
 */
public class YoutubeVideo {
	private Id id;
	private Snippet snippet;

	public YoutubeVideo(Id id, Snippet snippet) {
		this.id = id;
		this.snippet = snippet;
	}

	public Id getId() {
		return id;
	}

	public Snippet getSnippet() {
		return snippet;
	}

	public static class Id {
		private String videoId;

		public Id(String videoId) {
			this.videoId = videoId;
		}

		public String getVideoId() {
			return videoId;
		}
	}

	public static class Snippet {
		private String title;
		private String description;
		private Thumbnails thumbnails;
		/**
		 * "none" for a plain video, "live" or "upcoming" for broadcasts.
		 */
		private String liveBroadcastContent;

		public Snippet(String title, String description, Thumbnails thumbnails,
				String liveBroadcastContent) {
			this.title = title;
			this.description = description;
			this.thumbnails = thumbnails;
			this.liveBroadcastContent = liveBroadcastContent;
		}

		public String getTitle() {
			return title;
		}

		public Thumbnails getThumbnails() {
			return thumbnails;
		}

		public String getLiveBroadcastContent() {
			return liveBroadcastContent;
		}
	}

	public static class Thumbnails {
		/**
		 * Only the medium size is read; Gson skips other sizes in the JSON.
		 */
		private Thumbnail medium;

		public Thumbnails(Thumbnail medium) {
			this.medium = medium;
		}

		public Thumbnail getMedium() {
			return medium;
		}
	}

	public static class Thumbnail {
		private String url;

		public Thumbnail(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
