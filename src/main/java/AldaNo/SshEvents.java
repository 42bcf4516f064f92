/*
 * Ten void callbacks covering connection, disconnection, errors, logging, prompts, server keys,
 * messages and raw data in each direction; none returns a value, and SshListener adds none.
 */
package AldaNo;

/** The events an SshClient raises; SshSessionWrapper relays them to an SshListener. */
public interface SshEvents {

    void onConnected(int issuer, String certificate);

    void onDisconnected(int code, String description);

    void onError(int code, String description);

    void onLog(int status, String detail, String info);

    void onPrompt(String[] info);

    void onAuthPrompt(String detail, String info, String result, String[] label, boolean options);

    void onServerKey(byte[] key, String end, String base, String exponent, String modulus, String algorithm, boolean[] flag);

    void onMessage(String id);

    void onDataIn(byte[] data);

    void onDataOut(byte[] data);
}
