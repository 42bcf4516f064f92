package AldaNo;

import java.util.Hashtable;

/**
 * STAND-IN: not the real engine. The shared base of the plain stand-ins for the engines behind
 * the event-forwarding wrappers (SshSessionWrapper, ForwardingListener, VaultClient, ByteStream,
 * ListenerForwarder, ForwardingEventHandler). It keeps the settings the wrapper sets and answers
 * the wrapper's config call from them: "Name=Value" sets a value and returns "", "Name" returns it.
 */
abstract class EngineStandIn {

    /** Set by the wrapper while it applies the defaults. */
    public boolean initializing = false;

    /** The wrapper that receives the engine's events, and the key it was created with. */
    protected final Object events;
    protected final Object key;

    // lower-case name -> value (String, Integer or Boolean, as first set)
    private final Hashtable<String, Object> settings = new Hashtable<String, Object>();

    protected EngineStandIn(Object events, Object key) {
        this.events = events;
        this.key = key;
    }

    /**
     * "Name=Value" sets the setting and returns ""; "Name" returns its current value. A value given
     * as text for a number or flag setting must parse as one.
     */
    public String config(String text) throws CompressionError {
        if (text == null || text.trim().length() == 0)
            throw new CompressionError(101, "No configuration setting given.");
        int eq = text.indexOf('=');
        if (eq >= 0) {
            put(text.substring(0, eq), text.substring(eq + 1));
            return "";
        }
        Object value = settings.get(text.trim().toLowerCase());
        if (value == null)
            throw new CompressionError(101, "Unknown configuration setting: " + text.trim());
        return value.toString();
    }

    /** Stores a setting; text for a number or flag setting is parsed to that type. */
    protected void put(String name, Object value) throws CompressionError {
        String lowerName = name.trim().toLowerCase();
        if (lowerName.length() == 0)
            throw new CompressionError(101, "No configuration setting given.");
        Object old = settings.get(lowerName);
        if (value instanceof String && old != null && !(old instanceof String)) {
            String s = ((String) value).trim();
            if (old instanceof Boolean && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) {
                value = Boolean.valueOf(s);
            } else {
                try {
                    value = Integer.valueOf(s);
                } catch (NumberFormatException e) {
                    value = null;
                }
                if (value == null || old instanceof Boolean)
                    throw new CompressionError(1101, "Invalid value for " + name.trim() + ": " + s);
            }
        }
        settings.put(lowerName, value == null ? "" : value);
    }

    protected int getInt(String name) {
        Object value = settings.get(name.toLowerCase());
        return value instanceof Integer ? ((Integer) value).intValue() : 0;
    }

    protected boolean getBoolean(String name) {
        return Boolean.TRUE.equals(settings.get(name.toLowerCase()));
    }
}
