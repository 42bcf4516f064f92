/*
 * Turns connection events into ConnectionLog calls. Connects, disconnects and data traffic update
 * the connection's idle flag, and connects, disconnects, errors and log events are written with
 * the connection id and message as format arguments.
 */
package AldaNo;

class ConnectionLogger implements ConnectionEvents {

	private ConnectionLog log;

	public ConnectionLogger(ConnectionLog log) {
		this.log = log;
	}

	@Override
	public void onConnected(String connectionId, int code, String message) {
		log.setIdle(connectionId, false);
		log.info(connectionId, code, "[{0}] Connected ({1})",
				new String[] { connectionId, message });
	}

	@Override
	public void onDisconnected(String connectionId, int code, String message) {
		log.setIdle(connectionId, true);
		log.info(connectionId, code, "[{0}] Disconnected ({1})",
				new String[] { connectionId, message });
	}

	@Override
	public void onError(String connectionId, int code, String message) {
		log.error(connectionId, code, "[{0}] Error ({1})", new String[] { connectionId, message });
	}

	@Override
	public void onConnectionRequest(String host, int port, boolean[] accept) {
		// Only logs the request and leaves the accept array as passed in; the port is turned into
		// a string before formatting.
		log.message(LogFormatter.format("Incoming connection request from {0}:{1}.",
				new Object[] { host, "" + port }));
	}

	@Override
	public void onDataIn(String connectionId, byte[] data, int offset, int length) {
		log.setIdle(connectionId, false);
	}

	@Override
	public void onDataOut(String connectionId, byte[] data, int offset, int length) {
		log.setIdle(connectionId, false);
	}

	@Override
	public void onLog(Object message, String location) {
		// The message must be a String or the cast throws ClassCastException; location is the only
		// format argument.
		log.info((String) message, 0, "{0}", new String[] { location });
	}

}
