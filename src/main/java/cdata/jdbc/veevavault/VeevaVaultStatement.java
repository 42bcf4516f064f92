package cdata.jdbc.veevavault;

import AldaNo.ofc;
import AldaNo.xfc;

import java.sql.SQLException;
import java.sql.Statement;

public class VeevaVaultStatement extends xfc implements Statement {
   public VeevaVaultStatement(ofc conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
      // The second argument is always 2; callers choose only the result set type, concurrency and
      // holdability.
      super(conn, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
   }
}
