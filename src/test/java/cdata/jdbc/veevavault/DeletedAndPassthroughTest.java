/*
 * Tests two statement forms over connections made by the base class. GETDELETED returns id and
 * date_deleted columns for tables that have deleted records, can filter by id, and fails for
 * tables without deletions. With QueryPassthrough=true, a SELECT is sent with its parameters
 * inlined, and its columns are typed as described. One helper collects the id column, and another
 * opens a connection and checks the error text.
 */
package cdata.jdbc.veevavault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** GETDELETED and QueryPassthrough. */
public class DeletedAndPassthroughTest extends VaultTestBase {

    /**
     * The helper reads every remaining row, so the result set is used up afterward, and it expects
     * a column named id.
     */
    private static List<String> ids(ResultSet rs) throws SQLException {
        List<String> out = new ArrayList<String>();
        while (rs.next())
            out.add(rs.getString("id"));
        return out;
    }

    @Test
    public void getDeletedListsTheDeletedRecords() throws Exception {
        Connection conn = connect("");
        ResultSet rs = conn.createStatement().executeQuery("GETDELETED FROM Documents");
        ResultSetMetaData md = rs.getMetaData();
        assertEquals("id", md.getColumnName(1));
        assertEquals(Types.TIMESTAMP, md.getColumnType(rs.findColumn("date_deleted")));
        assertEquals("[90, 91]", ids(rs).toString());
        // The id is no path parameter of the deletion endpoint: it is compared here.
        PreparedStatement ps = conn.prepareStatement("GETDELETED FROM Documents WHERE id = ?");
        ps.setString(1, "91");
        assertEquals("[91]", ids(ps.executeQuery()).toString());
        // Products rows also carry global_id__sys, which is read here from the first deleted row.
        rs = conn.createStatement().executeQuery("GETDELETED FROM Products");
        assertTrue(rs.next());
        assertEquals("1000_00P000000000099", rs.getString("global_id__sys"));
        conn.close();
    }

    @Test
    public void passthroughSendsTheVqlAndTypesColumnsAsDescribed() throws Exception {
        Connection conn = connect("QueryPassthrough=true");
        PreparedStatement ps = conn.prepareStatement("SELECT id, name__v, page_count__c FROM documents WHERE id > ? AND name__v != ?");
        ps.setInt(1, 100);
        ps.setString(2, "Investigator's Brochure");
        ResultSet rs = ps.executeQuery();
        // Column 3 is page_count__c, which comes back as DOUBLE.
        assertEquals(Types.DOUBLE, rs.getMetaData().getColumnType(3));
        assertEquals("[101, 103, 104, 105]", ids(rs).toString()); // two pages of the stand-in
        List<String> log = vault.getQueryLog();
        // The last log entry shows the integer inlined bare and the string quoted, with its
        // apostrophe escaped by a backslash. The doubled backslash in Java source stands for one
        // backslash.
        assertEquals("SELECT id, name__v, page_count__c FROM documents WHERE id > 100 AND name__v != 'Investigator\\'s Brochure'",
                log.get(log.size() - 1));
        conn.close();
    }

    @Test
    public void tablesWithoutDeletionsAndBadVqlFail() throws Exception {
        // Groups and AuditHistory both fail with a no-deleted-records message, and the unknown
        // field fails with invalid-field text.
        expect("", "GETDELETED FROM Groups", "The table Groups has no deleted records to read.");
        expect("", "GETDELETED FROM AuditHistory", "no deleted records");
        expect("QueryPassthrough=true", "SELECT nope FROM documents", "Invalid field name [nope]");
    }

    /**
     * Each case opens its own connection and closes it in finally, whether or not the statement
     * throws.
     */
    private static void expect(String extra, String sql, String message) throws SQLException {
        Connection conn = connect(extra);
        try {
            conn.createStatement().executeQuery(sql);
            // fail throws AssertionError, not SQLException, so it escapes the catch, and a
            // statement that succeeds fails the test.
            fail(sql);
        } catch (SQLException e) {
            // The actual message is passed as the assertion text, so a mismatch shows what was
            // really thrown.
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        } finally {
            conn.close();
        }
    }
}
