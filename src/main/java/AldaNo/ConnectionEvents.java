/*
 * Callbacks a connection listener gets: status changes and errors with a code and message, byte
 * ranges sent and received, and log messages.
 */
package AldaNo;

/**
 * Events of the connections a listener serves.
 */
public interface ConnectionEvents
{
	void onConnected(String connectionId, int code, String message);

	void onDisconnected(String connectionId, int code, String message);

	void onError(String connectionId, int code, String message);

	/**
	 * accept is an array so the handler can write its decision back.
	 */
	void onConnectionRequest(String host, int port, boolean[] accept);

	void onDataIn(String connectionId, byte[] data, int offset, int length);

	void onDataOut(String connectionId, byte[] data, int offset, int length);

	void onLog(Object message, String level);
}
