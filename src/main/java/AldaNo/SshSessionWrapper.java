/*
 * Owns an SshClient, sets its default connection settings at construction, and relays each
 * SshEvents callback unchanged to an optional SshListener, doing nothing when none is set. toPlain
 * passes text through the client's config method.
 */
package AldaNo;

public class SshSessionWrapper implements SshEvents {

	private SshClient client = null;

	private SshListener listener = null;

	public SshSessionWrapper() {
		this(null);
	}

	public SshSessionWrapper(SshListener listener) {
		this(listener, null);
	}

	/**
	 * A null key makes the client receive this wrapper as its key; both shorter constructors end
	 * here.
	 */
	public SshSessionWrapper(SshListener listener, Object key) {
		this.listener = listener;
		try {
			client = new SshClient(this, (key == null) ? this : key);
			// The settings below are applied while initializing is true; a CompressionError from
			// any of them is ignored, and initializing is still cleared.
			client.initializing = true;
			client.setActive(false);
			client.setLocalPort(0);
			client.setAuthMode(2);
			// The algorithm lists are comma-separated names; the MAC list, user and host start
			// empty and the port is 22.
			client.setCompressionAlgorithms("none,zlib");
			client.setEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,"
					+ "3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,"
					+ "aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
			client.setMacAlgorithms("");
			client.setUser("");
			client.setPort(22);
			client.setHost("");
			client.setKeepAliveInterval(0);
                } catch (CompressionError cex) {

		}
		client.initializing = false;
	}

	public String toPlain(String text) {
		try {
			return client.config(text);
		} catch (CompressionError cex) {
			// Rethrown as the unchecked CompressionException, so callers need no throws clause.
			throw new CompressionException(cex);
		}
	}

	@Override
	public void onConnected(int issuer, String certificate) {
		if (listener != null) {
			listener.onConnected(issuer, certificate);
		}
	}

	@Override
	public void onDisconnected(int code, String description) {
		if (listener != null) {
			listener.onDisconnected(code, description);
		}
	}

	@Override
	public void onError(int code, String description) {
		if (listener != null) {
			listener.onError(code, description);
		}
	}

	@Override
	public void onLog(int status, String detail, String info) {
		if (listener != null) {
			listener.onLog(status, detail, info);
		}
	}

	@Override
	public void onPrompt(String[] info) {
		if (listener != null) {
			listener.onPrompt(info);
		}
	}

	@Override
	public void onAuthPrompt(String detail, String info, String result, String[] label, boolean options) {
		if (listener != null) {
			listener.onAuthPrompt(detail, info, result, label, options);
		}
	}

	@Override
	public void onServerKey(byte[] key, String end, String base, String exponent, String modulus, String algorithm, boolean[] flag) {
		if (listener != null) {
			// The key and flag arrays go to the listener as references, so writes into flag reach
			// the caller.
			listener.onServerKey(key, end, base, exponent, modulus, algorithm, flag);
		}
	}

	@Override
	public void onMessage(String id) {
		if (listener != null) {
			listener.onMessage(id);
		}
	}

	@Override
	public void onDataIn(byte[] data) {
		if (listener != null) {
			listener.onDataIn(data);
		}
	}

	@Override
	public void onDataOut(byte[] data) {
		if (listener != null) {
			listener.onDataOut(data);
		}
	}

}
