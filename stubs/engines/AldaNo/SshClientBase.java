package AldaNo;

/**
 * STAND-IN: not the real engine. The base of the SSH client stand-in: the algorithm lists.
 */
abstract class SshClientBase extends EngineStandIn {

    protected SshClientBase(SshEvents events, Object key) {
        super(events, key);
    }

    public void setCompressionAlgorithms(String list) throws CompressionError { put("CompressionAlgorithms", list); }
    public void setEncryptionAlgorithms(String list) throws CompressionError { put("EncryptionAlgorithms", list); }
    public void setMacAlgorithms(String list) throws CompressionError { put("MacAlgorithms", list); }
}
