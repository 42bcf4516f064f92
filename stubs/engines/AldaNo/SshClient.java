package AldaNo;

/**
 * STAND-IN: not the real engine. The SSH client behind SshSessionWrapper: keeps the settings it
 * is given and answers config from them; it opens no connection.
 */
class SshClient extends SshClientBase {

    SshClient(SshEvents events, Object key) {
        super(events, key);
    }

    public void setActive(boolean on) throws CompressionError { put("Active", Boolean.valueOf(on)); }
    public void setLocalPort(int port) throws CompressionError { put("LocalPort", Integer.valueOf(port)); }
    public void setAuthMode(int mode) throws CompressionError { put("AuthMode", Integer.valueOf(mode)); }
    public void setUser(String user) throws CompressionError { put("User", user); }
    public void setPort(int port) throws CompressionError { put("Port", Integer.valueOf(port)); }
    public void setHost(String host) throws CompressionError { put("Host", host); }
    public void setKeepAliveInterval(int seconds) throws CompressionError { put("KeepAliveInterval", Integer.valueOf(seconds)); }
}
