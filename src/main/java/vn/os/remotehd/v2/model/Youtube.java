package vn.os.remotehd.v2.model;

import java.util.List;

/**
 * A YouTube Data API v3 search response, parsed with IDENTITY naming, so the field names are the
 * JSON keys.
 */
public class Youtube {
	/**
	 * Null on the last page.
	 */
	private String nextPageToken;
	private PageInfo pageInfo;
	/**
	 * Null when the response has no items key, so check it before iterating.
	 */
	private List<YoutubeVideo> items;

	public String getNextPageToken() {
		return nextPageToken;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public List<YoutubeVideo> getItems() {
		return items;
	}

	public static class PageInfo {
		/**
		 * 0 when pageInfo has no totalResults key.
		 */
		private int totalResults;

		public int getTotalResults() {
			return totalResults;
		}
	}
}
