package AldaNo;

/**
 * STAND-IN: not the real engine. The transfer client behind ForwardingListener: keeps the
 * settings it is given and answers config from them.
 */
class TransferClient extends TransferClientBase {

    TransferClient(TransferEvents events, Object key) {
        super(events, key);
    }

    public void setActive(boolean on) throws CompressionError { put("Active", Boolean.valueOf(on)); }
    public void setTimeout(int seconds) throws CompressionError { put("Timeout", Integer.valueOf(seconds)); }
    public void setClientId(String id) throws CompressionError { put("ClientId", id); }
    public void setServerId(String id) throws CompressionError { put("ServerId", id); }
    public void setPassword(String password) throws CompressionError { put("Password", password); }
    public void setUseSsl(boolean on) throws CompressionError { put("UseSsl", Boolean.valueOf(on)); }
}
