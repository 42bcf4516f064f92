/*
 * Declares seventeen void callbacks, one for each kind of event, and each one gets the event's
 * values only as plain parameters: strings, numbers, flag arrays, string arrays and, for a few
 * events, raw byte arrays. TransferListener adds no members, so an implementer must supply all
 * seventeen methods, even as empty bodies. The callbacks return nothing, so a listener cannot pass
 * a result back through them.
 */
package AldaNo;

/** The events a TransferClient raises; ForwardingListener relays them to a TransferListener. */
public interface TransferEvents {

    /**
     * The list, details and directory events carry several arrays next to a count, but nothing in
     * these signatures makes their lengths match. Check each array's length before indexing it.
     */
    void onFileList(String status, String label, String remotePath, int count, int[] perms, boolean[] flags, int[] sizes, String[] text);

    void onFileDetails(String status, String label, String remotePath, String owner, String group, boolean[] paths, String[] perms, boolean[] flags, int[] sizes, String[] text);

    void onStatus(String status, String label, int count);

    void onConnected(String status, int count, String label);

    void onConnectionRequest(String status, int count, boolean[] flags);

    void onDisconnected(String status, int count, String paths);

    void onTransferStart(String detail, String versionID, String size, String hash, String protocol, String uri, int port, String account, String[] directory, String user, int key);

    void onTransferRequest(String detail, int status, String versionID, String size, String hash, String protocol, String uri, int port, String account, long file, String fingerprint, boolean[] flags);

    void onError(String paths, int count, String fingerprint);

    void onLog(String id, int status, String path, String fingerprint);

    void onData(String base, int bytes, byte[] buffer, int offset, String count);

    void onMessage(String key);

    void onCertificate(String type, byte[] value, String start, String end, String total, boolean[] flags);

    void onDirectoryList(String external, String internalID, String path, int[] versionIDs, String[] details, String[] ids, String[] fingerprints);

    void onNotice(String type, String message);

    void onTransferEnd(String entity, int status, String[] id, String label, String type, String identifier, String size);

    void onTransferData(String path, int count, String source, String detail, String label, String referenceKey, String data, long size, byte[] value);
}
