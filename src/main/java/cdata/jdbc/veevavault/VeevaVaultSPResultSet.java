/*
 * Result set that declares no members of its own beyond its constructor, inheriting everything
 * else from BaseResultSet.
 */
package cdata.jdbc.veevavault;

import AldaNo.BaseConnection;
import AldaNo.BaseResultSet;
import AldaNo.ResultSetOwner;

import java.sql.ResultSet;
import java.sql.SQLException;

public class VeevaVaultSPResultSet extends BaseResultSet implements ResultSet {
   /**
    * Package-private, so only this package can create one, passing its owning statement and
    * connection.
    */
   VeevaVaultSPResultSet(ResultSetOwner stmt, BaseConnection connection) throws SQLException {
      super(stmt, connection);
   }
}
