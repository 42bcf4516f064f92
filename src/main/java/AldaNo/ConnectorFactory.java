package AldaNo;

import java.util.Hashtable;

/**
 * Makes the provider of a connection: its properties, its log and its Vault session.
 */
public final class ConnectorFactory {

    private static final ConnectorFactory INSTANCE = new ConnectorFactory();

    /** Saved configurations by name; the config URL form reads them. None is saved by this build. */
    private final Hashtable<String, Hashtable<String, Object>> configs = new Hashtable<String, Hashtable<String, Object>>();

    private ConnectorFactory() {
    }

    public static ConnectorFactory instance() {
        return INSTANCE;
    }

    public Hashtable<String, Object> findConfig(String name) {
        return name == null ? null : configs.get(name);
    }

    /** The provider for one connection; kind names the caller ("JDBC Driver"). */
    public Object create(String kind, String type, Hashtable<String, Object> properties) throws ConnectorException {
        return new ConnectionConfig(kind, properties);
    }
}
