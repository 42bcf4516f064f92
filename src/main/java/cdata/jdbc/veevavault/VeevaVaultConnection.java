package cdata.jdbc.veevavault;

import AldaNo.BaseConnection;
import AldaNo.BaseResultSet;
import AldaNo.BaseStatement;
import AldaNo.ConnectionConfig;
import AldaNo.ConnectorException;
import AldaNo.ResultSetOwner;
import AldaNo.SqlExecutor;
import AldaNo.TextUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A connection to Veeva Vault. The driver makes it from the provider that ConnectorFactory built;
 * it alone creates the driver's statements and procedure result sets. Their SQL runs through
 * SqlExecutor.
 */
public class VeevaVaultConnection extends BaseConnection implements Connection {

    private final SqlExecutor executor = new SqlExecutor(this);

    public VeevaVaultConnection(ConnectionConfig provider) throws SQLException {
        super(provider);
        // With ConnectOnOpen the login runs now; otherwise on the first use.
        if (TextUtil.toBoolean(provider.get("connectonopen"), false)) {
            login();
        }
    }

    /** Logs in to Vault unless the session cache already holds a session id. */
    void login() throws SQLException {
        try {
            getProvider().login();
        } catch (ConnectorException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    @Override
    protected BaseStatement newStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return new VeevaVaultStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public BaseResultSet newProcedureResultSet(ResultSetOwner stmt) throws SQLException {
        return new VeevaVaultSPResultSet(stmt, this);
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return new VeevaVaultDatabaseMetaData(this);
    }

    @Override
    public ResultSet execute(BaseStatement statement, String sql, Object[] parameters) throws SQLException {
        checkOpen();
        return executor.execute(statement, sql, parameters);
    }
}
