package cdata.jdbc.veevavault;

import AldaNo.BaseConnection;
import AldaNo.BaseStatement;

import java.sql.SQLException;
import java.sql.Statement;

public class VeevaVaultStatement extends BaseStatement implements Statement {
   public VeevaVaultStatement(BaseConnection conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
      // Always a plain statement; callers choose only the result set type, concurrency and
      // holdability.
      super(conn, BaseStatement.STATEMENT, resultSetType, resultSetConcurrency, resultSetHoldability);
   }
}
