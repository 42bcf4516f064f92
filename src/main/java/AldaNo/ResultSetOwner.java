package AldaNo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The statement a result set is handed ({@link BaseResultSet}): a plain JDBC statement that also hears when
 * one of its result sets closes, so closeOnCompletion can close it.
 */
public interface ResultSetOwner extends Statement {

    /** The connection the statement belongs to. */
    BaseConnection getBaseConnection();

    /** Called by a result set of this statement when it closes. */
    void resultSetClosed(ResultSet rs) throws SQLException;
}
