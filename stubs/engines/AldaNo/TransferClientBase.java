package AldaNo;

/**
 * STAND-IN: not the real engine. The base of the transfer client stand-in: the local port.
 */
abstract class TransferClientBase extends EngineStandIn {

    protected TransferClientBase(TransferEvents events, Object key) {
        super(events, key);
    }

    public void setLocalPort(int port) throws CompressionError { put("LocalPort", Integer.valueOf(port)); }
}
