/*
 * Owns a TransferClient, gives it default settings at construction, and relays every
 * TransferEvents callback unchanged to an optional TransferListener. With no listener set, each
 * callback does nothing. The client is built with this object as its first argument, and also as
 * its key when none is given; convert passes text through the client's config method.
 */
package AldaNo;

public class ForwardingListener implements TransferEvents {

	/**
	 * Created in the constructor and used by convert.
	 */
	private TransferClient client = null;

	/**
	 * May be null; every forwarder checks it before calling.
	 */
	private TransferListener listener = null;

	/**
	 * Chains to the two-argument constructor with a null listener and a null key.
	 */
	public ForwardingListener() {
		this(null);
	}

	public ForwardingListener(TransferListener listener) {
		this(listener, null);
	}

	/**
	 * A null key makes the client use this wrapper as its key.
	 */
	public ForwardingListener(TransferListener listener, Object key) {
		this.listener = listener;
		try {
			client = new TransferClient(this, (key == null) ? this : key);
			// initializing stays true while the setters below run and is cleared afterwards, also
			// after a CompressionError, which is caught and ignored.
			client.initializing = true;
			client.setActive(false);
			client.setTimeout(60);
			client.setLocalPort(3305);
			client.setClientId("");
			client.setServerId("");
			client.setPassword("");
			client.setUseSsl(false);
		} catch (CompressionError cex) {
		}		
		client.initializing = false;
	}

	/**
	 * Returns the client's config result for str; a CompressionError becomes the unchecked
	 * CompressionException, so callers need no throws clause.
	 */
	public String convert(String str) {
		try {
			return client.config(str);
		} catch (CompressionError cex) {
			throw new CompressionException(cex);
		}
	}
	
	@Override
	public void onFileList(String status, String label, String remotePath,
			int count, int[] perms, boolean[] flags, int[] sizes, String[] text) {
		if (listener != null) {
			listener.onFileList(status, label, remotePath, count, perms, flags, sizes, text);
		}
	}

	@Override
	public void onFileDetails(String status, String label, String remotePath,
			String owner, String group, boolean[] paths, 
			String[] perms, boolean[] flags, int[] sizes, String[] text) {
		if (listener != null) {
			listener.onFileDetails(status, label, remotePath, owner, group, paths, perms, flags, sizes, text);
		}
	}

	@Override
	public void onStatus(String status, String label, int count) {
		if (listener != null) {
			listener.onStatus(status, label, count);
		}
	}

	@Override
	public void onConnected(String status, int count, String label) {
		if (listener != null) {
			listener.onConnected(status, count, label);
		}
	}

	@Override
	public void onConnectionRequest(String status, int count, boolean[] flags) {
		// flags is passed by reference, so values the listener writes into it reach whoever raised
		// this callback.
		if (listener != null) {
			listener.onConnectionRequest(status, count, flags);
		}
	}
	
	@Override
	public void onDisconnected(String status, int count, String paths) {
		if (listener != null) {
			listener.onDisconnected(status, count, paths);
		}
	}

	@Override
	public void onTransferStart(String detail, String versionID,
			String size, String hash, String protocol, 
			String uri, int port, String account, 
			String[] directory, String user, int key) {
		if (listener != null) {
			listener.onTransferStart(detail, versionID, size, hash, protocol, uri, port, account, directory, user, key);
		}
	}

	@Override
	public void onTransferRequest(String detail, int status, String versionID,
			String size, String hash, String protocol, String uri,
			int port, String account, long file, String fingerprint, boolean[] flags) {
		// Arguments go through in the same order; flags is shared with the listener as in
		// onConnectionRequest.
		if (listener != null) {
			listener.onTransferRequest(detail, status, versionID, size, hash, protocol, uri, port, account, file, fingerprint, flags);
		}
	}

	@Override
	public void onError(String paths, int count, String fingerprint) {
		if (listener != null) {
			listener.onError(paths, count, fingerprint);
		}
	}

	@Override
	public void onLog(String id, int status, String path, String fingerprint) {
		if (listener != null) {
			listener.onLog(id, status, path, fingerprint);
		}
	}


	@Override
	public void onData(String base, int bytes, byte[] buffer, int offset, String count) {
		if (listener != null) {
			listener.onData(base, bytes, buffer, offset, count);
		}
	}

	@Override
	public void onMessage(String key) {
		if (listener != null) {
			listener.onMessage(key);
		}
	}

	@Override
	public void onCertificate(String type, byte[] value, String start, String end, String total, boolean[] flags) {
		// Same pass-through: the value and flags arrays are handed over as references, not copies.
		if (listener != null) {
			listener.onCertificate(type, value, start, end, total, flags);
		}
	}

	@Override
	public void onDirectoryList(String external, String internalID, String path, int[] versionIDs, String[] details, String[] ids, String[] fingerprints) {
		if (listener != null) {
			listener.onDirectoryList(external, internalID, path, versionIDs, details, ids, fingerprints);
		}
	}
	
	@Override
	public void onNotice(String type, String message) {
		if (listener != null) {
			listener.onNotice(type, message);
		}
	}

	@Override
	public void onTransferEnd(String entity, int status, String[] id, String label, String type, String identifier, String size) {
		if (listener != null) {
			listener.onTransferEnd(entity, status, id, label, type, identifier, size);
		}
	}

	@Override
	public void onTransferData(String path, int count, String source, String detail, String label, String referenceKey, String data, long size, byte[] value) {
		if (listener != null) {
			listener.onTransferData(path, count, source, detail, label, referenceKey, data, size, value);
		}
	}

}
