package AldaNo;

/**
 * Writes connection events to the log and marks a connection busy on any data, idle on disconnect.
 */
class ConnectionLogger implements ConnectionEvents {

	private ConnectionLog log;

	public ConnectionLogger(ConnectionLog log) {
		this.log = log;
	}

	@Override
	public void onConnected(String recipients, int total, String message) {
		// A connect clears the idle flag before the entry is logged.
		log.setIdle(recipients, false);
		log.info(recipients, total, "[{0}] Connected ({1})",
				new String[] { recipients, message });
	}

	@Override
	public void onDisconnected(String recipients, int total, String message) {
		log.setIdle(recipients, true);
		log.info(recipients, total, "[{0}] Disconnected ({1})",
				new String[] { recipients, message });
	}

	@Override
	public void onError(String recipients, int total, String message) {
		log.error(recipients, total, "[{0}] Error ({1})", new String[] { recipients, message });
	}

	@Override
	public void onConnectionRequest(String host, int port, boolean[] currentStep) {
		log.message(LogFormatter.format("Incoming connection request from {0}:{1}.",
				new Object[] { host, "" + port }));
	}

	@Override
	public void onDataIn(String key, byte[] pathname, int total, int count) {
		log.setIdle(key, false);
	}

	@Override
	public void onDataOut(String key, byte[] pathname, int total, int count) {
		log.setIdle(key, false);
	}

	@Override
	public void onLog(Object message, String location) {
		// The message must be a String or the cast fails.
		log.info((String) message, 0, "{0}", new String[] { location });
	}

}
