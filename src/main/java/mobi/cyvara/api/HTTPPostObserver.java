/*
 * Receives a post's response body, error JSON string, or null.
 */
package mobi.cyvara.api;

public interface HTTPPostObserver {
	void onPost(String data);
}
