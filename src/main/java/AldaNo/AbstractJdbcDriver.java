package AldaNo;

import java.sql.SQLException;
import java.util.Set;

/**
 * Base of the JDBC driver class: what connect needs besides the JDBC interface.
 */
public abstract class AbstractJdbcDriver {

    protected AbstractJdbcDriver() throws SQLException {
    }

    /**
     * Records a normalized property name among the names this connect knows, so a name the
     * caller or the URL brings is kept like the listed ones.
     */
    protected void registerName(Set<String> names, String name) {
        names.add(name);
    }
}
