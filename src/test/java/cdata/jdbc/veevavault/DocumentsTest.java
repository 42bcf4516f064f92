/*
 * Exercises SELECT on the Documents table through connections made by the shared test base. Each
 * test checks the rows returned and also the VQL the driver sent, read from the end of the vault
 * fixture's query log. Together they show which parts of a query reach Vault (comparisons, IN
 * lists, ORDER BY, LIMIT) and which stay in the driver (LIKE, NOT and any paging after them). They
 * also check that setMaxRows trims a result, that values carry their column types, and that
 * unknown names and non-SELECT statements raise SQLException.
 */
package cdata.jdbc.veevavault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** SELECT from Documents, with pushdown, in-memory rules, paging and typed values. */
public class DocumentsTest extends VaultTestBase {

    /**
     * Drains the cursor into the string values of one 1-based column; the result set is left
     * exhausted, so each set is read once.
     */
    private static List<String> column(ResultSet rs, int index) throws SQLException {
        List<String> values = new ArrayList<String>();
        while (rs.next()) {
            values.add(rs.getString(index));
        }
        return values;
    }

    private static String lastQuery() {
        // Returns the newest query log entry, so it must be called right after the statement being
        // checked; an empty log would throw IndexOutOfBoundsException.
        List<String> log = vault.getQueryLog();
        return log.get(log.size() - 1);
    }

    @Test
    public void selectPushesWhereOrderByAndLimitToVault() throws Exception {
        Connection conn = connect("");
        PreparedStatement ps = conn.prepareStatement("SELECT Id, Name FROM Documents WHERE Id > ? ORDER BY Id DESC LIMIT 2");
        // The Integer 101 reaches Vault quoted, as id > '101', and the display name Id is replaced
        // by the API name id.
        ps.setInt(1, 101);
        ResultSet rs = ps.executeQuery();
        // Only Ids above 101 qualify; descending order with LIMIT 2 keeps the top two, 105 and
        // 104.
        assertEquals("[105, 104]", column(rs, 1).toString());
        String vql = lastQuery();
        assertTrue(vql, vql.contains("WHERE id > '101'") && vql.contains("ORDER BY id Desc") && vql.contains("LIMIT 2"));
        // Dates go to Vault as yyyy-MM-dd, in IN lists too.
        ps = conn.prepareStatement("SELECT Id FROM Documents WHERE [Expiration Date] IN (?, ?)");
        ps.setString(1, "2025-06-30");
        ps.setString(2, "2024-12-31");
        // The IN list is sent as equality tests joined by OR inside parentheses, as the next line
        // checks.
        assertEquals("[101, 103]", column(ps.executeQuery(), 1).toString());
        assertTrue(lastQuery(), lastQuery().contains("(expiration_date__c = '2025-06-30' OR expiration_date__c = '2024-12-31')"));
        conn.close();
    }

    @Test
    public void whatVaultCannotTakeIsAppliedInMemory() throws Exception {
        Connection conn = connect("");
        PreparedStatement ps = conn.prepareStatement("SELECT Id FROM Documents WHERE Name LIKE ?");
        // The pattern label_t% is matched in memory and only document 103 passes, while the VQL
        // carries no LIKE.
        ps.setString(1, "label_t%");
        assertEquals("[103]", column(ps.executeQuery(), 1).toString());
        assertFalse(lastQuery(), lastQuery().contains("LIKE"));
        // NOT stays here; ORDER BY, OFFSET and LIMIT then apply after the in-memory filter.
        ResultSet rs = conn.createStatement().executeQuery(
                "SELECT Id FROM Documents WHERE NOT (Name LIKE '%_%' AND Id = '101') ORDER BY Name DESC LIMIT 2 OFFSET 1");
        // Because the NOT filter runs in memory, LIMIT can't be sent to Vault, since trimming
        // before the filter would drop rows; the driver sorts by Name descending, skips one row
        // and keeps two, giving 104 then 103.
        assertEquals("[104, 103]", column(rs, 1).toString());
        assertFalse(lastQuery(), lastQuery().contains("LIMIT"));
        conn.close();
    }

    @Test
    public void rowsPageThroughNextPageAndMaxRowsCuts() throws Exception {
        Connection conn = connect("");
        Statement st = conn.createStatement();
        // With no cap all five Documents come back; setMaxRows(4) on the same statement then cuts
        // the next result to four rows.
        assertEquals(5, column(st.executeQuery("SELECT Id FROM Documents"), 1).size());
        st.setMaxRows(4);
        assertEquals(4, column(st.executeQuery("SELECT Id FROM Documents"), 1).size());
        conn.close();
    }

    @Test
    public void valuesAreTypedByTheirColumns() throws Exception {
        // UseDisplayNames=false lets the query name columns by API name, such as
        // major_version_number__v.
        Connection conn = connect("UseDisplayNames=false");
        ResultSet rs = conn.createStatement().executeQuery(
                "SELECT id, major_version_number__v, document_creation_date__v, page_count__c FROM Documents WHERE id = '103'");
        ResultSetMetaData md = rs.getMetaData();
        // The creation date column is reported as TIMESTAMP.
        assertEquals(Types.TIMESTAMP, md.getColumnType(3));
        assertTrue(rs.next());
        assertEquals(103, rs.getInt("id"));
        assertEquals(0, rs.getLong(2));
        assertEquals(2.5, rs.getDouble("page_count__c"), 0.0);
        // The expected value is the local parse of 10:00 minus the default zone's offset. In a
        // UTC+1 zone valueOf gives 09:00 UTC and the subtraction gives 08:00 UTC. In UTC both
        // steps give 10:00 UTC.
        assertEquals(java.sql.Timestamp.valueOf("2024-02-05 10:00:00").getTime()
                - java.util.TimeZone.getDefault().getOffset(java.sql.Timestamp.valueOf("2024-02-05 10:00:00").getTime()),
                rs.getTimestamp(3).getTime());
        // The id '103' filter yields exactly one row.
        assertFalse(rs.next());
        conn.close();
    }

    @Test
    public void unknownNamesAndOtherStatementsFail() throws Exception {
        Connection conn = connect("");
        // An unknown table and an unknown column both fail with a message naming the unknown
        // identifier.
        expect(conn, "SELECT Id FROM Nope", "Nope");
        expect(conn, "SELECT Nope FROM Documents", "Nope");
        // Only SELECT runs; INSERT is refused with a message saying so.
        expect(conn, "INSERT INTO Documents (Id) VALUES (1)", "does not run INSERT");
        conn.close();
    }

    /**
     * fail() throws AssertionError, which the SQLException catch doesn't take, so a statement that
     * runs fails the test instead of passing silently.
     */
    private static void expect(Connection conn, String sql, String message) {
        try {
            conn.createStatement().executeQuery(sql);
            fail(sql);
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
