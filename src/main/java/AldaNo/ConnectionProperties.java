package AldaNo;

import java.io.FilePermission;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * One connection as the engine sees it: the connection properties (lower-case names such as url,
 * user, password, apiversion, timeout), the session cache entries (names starting with '_', such
 * as _sessionid) and the tables found by the crawler. Operations find it in their context under
 * the object name CONNECTION.
 */
public class ConnectionProperties extends DataItem {

    /** The caller's own session cache, written through for '_' entries; may be null. */
    private DataItem session;
    private List<ObjectTypeDefinition> objectTypes;
    private final TypeMapper typeMapper = new TypeMapper();

    public ConnectionProperties() {
    }

    /**
     * The engine's view of a connection. Text values are kept under lower-case names, other values
     * (streams) as objects. When session is itself a ConnectionProperties it is filled and
     * returned; otherwise its '_' entries are read and kept in step with it.
     */
    public static ConnectionProperties create(Hashtable<String, ?> properties, DataItem session) {
        ConnectionProperties c = session instanceof ConnectionProperties ? (ConnectionProperties) session
                : new ConnectionProperties();
        if (c != session)
            c.session = session;
        for (Enumeration<String> e = properties.keys(); e.hasMoreElements();) {
            String k = e.nextElement();
            Object v = properties.get(k);
            if (v instanceof String)
                c.set(k.toLowerCase(), (String) v);
            else
                c.setObject(k.toLowerCase(), v);
        }
        return c;
    }

    public String getValue(String name, boolean inherited) {
        if (session != null && name != null && name.startsWith("_"))
            return session.get(name);
        return super.getValue(name, inherited);
    }

    public void setValues(String name, java.util.Vector values) {
        if (session != null && name != null && name.startsWith("_"))
            session.setValues(name, values);
        else
            super.setValues(name, values);
    }

    public String getUsername() {
        return get("user");
    }

    public String getPassword() {
        return get("password");
    }

    /** The schema the driver shows its tables in. */
    public String getSchemaName() {
        return TextUtil.defaultIfEmpty(get("schemaname"), "VeevaVault");
    }

    public String getCatalogName() {
        return TextUtil.defaultIfEmpty(get("catalogname"), "VeevaVault");
    }

    public TypeMapper getTypeMapper() {
        return typeMapper;
    }

    /** The HTTP timeout in seconds (Timeout property); 0 waits without limit. */
    public int getTimeout() {
        return TextUtil.toInt(get("timeout"), 60);
    }

    /**
     * Refuses an operation the running code may not do. "diskio" (reading or writing local files)
     * is checked against the installed SecurityManager, when there is one.
     */
    public void checkAccess(String permission, String operation) throws ConnectorException {
        SecurityManager sm = System.getSecurityManager();
        if (sm == null)
            return;
        try {
            if ("diskio".equalsIgnoreCase(permission))
                sm.checkPermission(new FilePermission("<<ALL FILES>>", "read,write"));
            else
                sm.checkPermission(new RuntimePermission(permission));
        } catch (SecurityException e) {
            throw new ConnectorException("500", operation + " needs the " + permission + " permission: " + e.getMessage());
        }
    }

    public void check(String permission, String operation) throws ConnectorException {
        checkAccess(permission, operation);
    }

    /** The crawled tables, or null before the first crawl. */
    public synchronized List<ObjectTypeDefinition> getObjectTypes() {
        return objectTypes;
    }

    public synchronized void setObjectTypes(List<ObjectTypeDefinition> types) {
        objectTypes = types;
    }

    /** A crawled table by name, ignoring case; null when unknown or not crawled yet. */
    public synchronized ObjectTypeDefinition findType(String tableName) {
        if (objectTypes != null)
            for (ObjectTypeDefinition d : objectTypes)
                if (d.getName().equalsIgnoreCase(tableName))
                    return d;
        return null;
    }

    /** Forgets the crawled tables and their columns, so the next use crawls again. */
    public synchronized void clearMetadata() {
        objectTypes = null;
    }
}
