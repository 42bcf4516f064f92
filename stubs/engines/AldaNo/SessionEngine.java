/*
 * Every setter only records its value in the inherited settings table, and localize reads or
 * writes that same table through config.
 */
package AldaNo;

/**
 * STAND-IN: not the real engine. The session engine behind ForwardingEventHandler: keeps the
 * settings it is given and answers localize from them.
 */
class SessionEngine extends EngineStandIn {

    SessionEngine(EngineEventListener events, Object key) {
        super(events, key);
    }

    public void setSecure(boolean on) throws CompressionError { put("Secure", Boolean.valueOf(on)); }
    public void setPort(int port) throws CompressionError { put("Port", Integer.valueOf(port)); }
    public void setServer(String server) throws CompressionError { put("Server", server); }
    public void setDatabase(String database) throws CompressionError { put("Database", database); }
    public void setFlags(int flags) throws CompressionError { put("Flags", Integer.valueOf(flags)); }
    public void setMode(int mode) throws CompressionError { put("Mode", Integer.valueOf(mode)); }
    public void setUser(String user) throws CompressionError { put("User", user); }
    public void setDebug(boolean on) throws CompressionError { put("Debug", Boolean.valueOf(on)); }
    public void setCharset(String charset) throws CompressionError { put("Charset", charset); }
    public void setLanguage(String language) throws CompressionError { put("Language", language); }
    public void setLogLevel(int level) throws CompressionError { put("LogLevel", Integer.valueOf(level)); }
    public void setTimeout(int seconds) throws CompressionError { put("Timeout", Integer.valueOf(seconds)); }

    public String localize(String text) throws CompressionError { return config(text); }
}
