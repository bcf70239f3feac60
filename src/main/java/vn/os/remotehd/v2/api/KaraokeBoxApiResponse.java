package vn.os.remotehd.v2.api;

/**
 * Result of a KaraokeBoxApiManager request: either the raw body of a reply or a locally created
 * error with a code and message. No accessors, since nothing reads it yet.
 */
public class KaraokeBoxApiResponse {
	private static final int ERROR_CODE_NOERROR = 0x00;

	/**
	 * The reply body as received; null for an error.
	 */
	private String rawBody;
	private int code;
	private String message;
	private boolean isError;

	/**
	 * A reply as received: code 0, empty message, not an error; the message stays empty so it is
	 * never null.
	 */
	public KaraokeBoxApiResponse(String rawBody) {
		this.rawBody = rawBody;
		this.code = ERROR_CODE_NOERROR;
		this.message = "";
		this.isError = false;
	}

	/**
	 * Used for transport errors; any code other than 0 counts as an error, and a null message
	 * becomes empty.
	 */
	public KaraokeBoxApiResponse(int code, String message) {
		this.code = code;
		this.message = (message == null) ? "" : message;
		this.isError = (code != ERROR_CODE_NOERROR);
	}
}
