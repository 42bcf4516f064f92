/*
 * Event listener that owns a SessionEngine and passes each logging callback on to an optional
 * delegate EventHandler. When no delegate was given, every callback is silently dropped. The
 * constructor creates the engine with this handler as its listener and fills it with fixed
 * defaults. localize is answered by that engine rather than by the delegate.
 */
package AldaNo;

public class ForwardingEventHandler implements EngineEventListener {
    private SessionEngine engine;
    private EventHandler delegate;

    public ForwardingEventHandler()
    {
        // Chains to the three-argument constructor with a null delegate and a null context.
        this(null);
    }

    public ForwardingEventHandler(EventHandler delegate) {
        // A null context later makes this handler itself the engine's context object.
        this(delegate, null);
    }

    /**
     * @param delegate
     */
    public ForwardingEventHandler(EventHandler delegate, Object context) {
        super();
        this.engine = null;
        this.delegate = null;
        try {
            this.delegate = delegate;
            /*
             * create the engine environment.
             */
            this.engine = new SessionEngine(this, (context == null ? this : context));
            // initializing stays true while the defaults below are applied and is cleared after
            // the try block.
            this.engine.initializing = true;
            this.engine.setSecure(false);
            this.engine.setPort(0);
            this.engine.setServer("");
            this.engine.setDatabase("");
            this.engine.setFlags(0);
            this.engine.setMode(0);
            this.engine.setUser("");
            this.engine.setDebug(false);
            this.engine.setCharset("");
            this.engine.setLanguage("us");
            // A CompressionError thrown by any setter skips all setters after it, so the engine
            // keeps whatever values it had for those.
            this.engine.setLogLevel(0);
            this.engine.setTimeout(60);
        } catch (CompressionError ce) {
            // ignore for now.
        }
        // This runs whether or not the setters completed, so initializing is always cleared once
        // the constructor reaches this point.
        this.engine.initializing = false;
    }

    public String localize(String key) {
        try {
            return this.engine.localize(key);
        } catch (CompressionError ce) {
            // The engine's CompressionError is rethrown wrapped in CompressionException, with the
            // original as its cause.
            throw new CompressionException(ce);
        }
    }

    @Override
    public void logFourStrings(String code, String str1, String str2, String str3) {
        // Each forwarding method below follows this pattern: pass the call on unchanged when a
        // delegate exists, otherwise do nothing.
        if (this.delegate != null)
            this.delegate.logFourStrings(code, str1, str2, str3);
    }

    @Override
    public void logIntCode(int code) {
        if (this.delegate != null)
            this.delegate.logIntCode(code);
    }

    @Override
    public void logIntAndString(int code, String str1) {
        if (this.delegate != null)
            this.delegate.logIntAndString(code, str1);
    }

    @Override
    public void logStringPair(String code, String str1) {
        if (this.delegate != null)
            this.delegate.logStringPair(code, str1);
    }

    @Override
    public void logIntAndStrings(int code, String str1, String str2) {
        if (this.delegate != null)
            this.delegate.logIntAndStrings(code, str1, str2);
    }

    @Override
    public void logWarningPair(String code, String str1) {
        if (this.delegate != null)
            this.delegate.logWarningPair(code, str1);
    }

    @Override
    public void logRecord(String severity, String module,
                          String method, long time,
                          String logicalThread,
                          String os, String logTraceCode,
                          String message, String logMessage,
                          boolean plaintext, boolean ei) {
        // All eleven arguments are forwarded in the order received, with no filtering by severity.
        if (this.delegate != null)
            this.delegate.logRecord(severity, module,
                    method, time, logicalThread, os,
                    logTraceCode, message, logMessage, plaintext, ei);
    }

    @Override
    public void logInfoPair(String code, String str1) {
        if (this.delegate != null)
            this.delegate.logInfoPair(code, str1);
    }

    @Override
    public void logNumericRow(int integers,
                              long strings, long count, int severity) {
        if (this.delegate != null)
            this.delegate.logNumericRow(integers,
                    strings, count, severity);
    }

    @Override
    public void logBinaryRow(byte[] string, String types,
                             String strings, String extra, boolean[] nullians) {
        // The byte and boolean arrays are passed on as the same references, so the delegate sees
        // any later changes the caller makes to them.
        if (this.delegate != null)
            this.delegate.logBinaryRow(string, types,
                    strings, extra, nullians);
    }

    @Override
    public void logMessage(String str1) {
        if (this.delegate != null)
            this.delegate.logMessage(str1);
    }

    @Override
    public void logCount(int count) {
        if (this.delegate != null)
            this.delegate.logCount(count);
    }

    @Override
    public void logBinaryEvent(int code, long integer,
                               int format, byte[] data) {
        if (this.delegate != null)
            this.delegate.logBinaryEvent(code, integer,
                    format, data);
    }
}
