package cdata.jdbc.veevavault;

import AldaNo.dib;
import AldaNo.ofc;
import AldaNo.wfc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class VeevaVaultSPResultSet extends wfc implements ResultSet {
   /**
    * Package-private constructor, so only classes in this package can create these result sets.
    */
   VeevaVaultSPResultSet(dib stmt, ofc query) throws SQLException {
      super(stmt, query);
   }
}
