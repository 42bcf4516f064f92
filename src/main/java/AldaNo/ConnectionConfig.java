package AldaNo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * The provider of one connection: its properties (lower-case names), the log that Logfile and
 * Verbosity set up, and the session cache where the Vault session id is kept (_sessionid).
 */
public class ConnectionConfig {

    private final String kind;
    private final Hashtable<String, Object> properties;
    private final ConnectionProperties sessionCache = new ConnectionProperties();

    public ConnectionConfig(String kind, Hashtable<String, Object> properties) {
        this.kind = kind;
        this.properties = properties;
    }

    public String getKind() {
        return kind;
    }

    /** A property by name, any case; null when it is not set. */
    public String get(String name) {
        Object value = properties.get(name.toLowerCase());
        return value == null ? null : value.toString();
    }

    /** A property's value as it was given, e.g. an InputStream. */
    public Object getObject(String name) {
        return properties.get(name.toLowerCase());
    }

    public Hashtable<String, Object> getProperties() {
        return properties;
    }

    /** The session cache: the Vault session id once logged in. */
    public DataItem session() {
        return sessionCache;
    }

    /** Logs in to Vault unless the session cache already holds a session id; returns the id. */
    public String login() throws ConnectorException {
        return RestClient.login(properties, sessionCache);
    }

    /** Secrets are not written to the log at all. */
    public boolean isHidden(String key) {
        return TextUtil.isSecret(key);
    }

    /** The Other property's text with the values of hidden names replaced by asterisks. */
    public String maskValue(String text) {
        StringBuilder sb = new StringBuilder();
        String[] pairs = TextUtil.split(text, ';');
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            String pair = pairs[i];
            if (eq > 0 && isHidden(pair.substring(0, eq).trim())) {
                pair = pair.substring(0, eq + 1) + "********";
            }
            sb.append(i == 0 ? "" : ";").append(pair);
        }
        return sb.toString();
    }

    /**
     * Appends a line to Logfile when one is set and level is at most Verbosity. The message is a
     * MessageFormat pattern filled with args.
     */
    public synchronized void log(int level, LogCategory category, String format, Object... args) {
        String file = get("logfile");
        if (TextUtil.isEmpty(file) || level > TextUtil.toInt(get("verbosity"), 1)) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + category + "\t"
                + MessageFormat.format(format.replace("'", "''"), args) + System.getProperty("line.separator");
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            try {
                out.write(line);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A log that cannot be written must not break the connection.
        }
    }
}
