/*
 * Hands out request ids counting up from 1, and wraps back to 1 after Integer.MAX_VALUE, so ids
 * stay positive.
 */
package vn.os.remotehd.v2.manager;

public class RequestIdManager {
	static RequestIdManager instance;
	
	public static synchronized RequestIdManager getInstance() {
		if (instance == null) {
			instance = new RequestIdManager();
		}
		return instance;
	}
	
	int requestId = 0;
	
	public int getNewRequestId() {
		if (requestId < Integer.MAX_VALUE) {
			requestId++;
		} else {
			requestId = 1;
		}
		
		return requestId;
	}
}
