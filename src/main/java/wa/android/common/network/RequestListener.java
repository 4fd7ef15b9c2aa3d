/*
 * Network calls one of these per sent request, on the main thread. onRequested receives the same
 * WARequestVO that was sent, now holding the reply.
 */
package wa.android.common.network;

/**
 * Told on the main thread when a request to the server has come back or has failed.
 */
public interface RequestListener {

	void onRequested(WARequestVO request);

	/**
	 * @param errCode the HTTP status, or -1 when the server could not be reached or answered with no readable reply
	 */
	void onRequestFailed(int errCode);
}
