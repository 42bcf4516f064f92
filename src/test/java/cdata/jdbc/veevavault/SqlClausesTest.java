package cdata.jdbc.veevavault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** DISTINCT, GROUP BY, HAVING, the aggregates, UNION and subqueries, run in memory over the rows Vault sends. */
public class SqlClausesTest extends VaultTestBase {

    /**
     * Turns each row into its column values joined by '|', so a one-column result prints as [a, b]
     * and a five-column one as [Draft|2|27.5|103|105]; the cursor is read to its end.
     */
    private static List<String> rows(ResultSet rs) throws Exception {
        List<String> out = new ArrayList<String>();
        int n = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            StringBuilder row = new StringBuilder(rs.getString(1));
            for (int i = 2; i <= n; i++) {
                row.append('|').append(rs.getString(i));
            }
            out.add(row.toString());
        }
        return out;
    }

    private static String lastQuery() {
        List<String> log = vault.getQueryLog();
        return log.get(log.size() - 1);
    }

    @Test
    public void distinctRowsBeforeLimit() throws Exception {
        Connection conn = connect("");
        ResultSet rs = conn.createStatement().executeQuery("SELECT DISTINCT Status FROM Documents ORDER BY Status LIMIT 2");
        assertEquals("[Approved, Draft]", rows(rs).toString());
        // LIMIT 2 must not reach Vault: DISTINCT removes duplicates in memory, so a limit applied
        // remotely would cut raw rows first and could leave fewer than two distinct statuses.
        assertFalse(lastQuery(), lastQuery().contains("LIMIT"));
        conn.close();
    }

    @Test
    public void aggregatesOverGroupsWithWherePushedAndMaxRowsLeftOut() throws Exception {
        Connection conn = connect("MaxRows=2");
        PreparedStatement ps = conn.prepareStatement("SELECT Status, COUNT(*) AS N, SUM([Page Count]) AS Pages, MIN(Id), MAX(Id)"
                + " FROM Documents WHERE Status <> ? GROUP BY Status HAVING COUNT(*) > 1 ORDER BY N DESC, Status LIMIT 1 OFFSET 1");
        ps.setString(1, "In Review");
        // HAVING drops groups with one document, ORDER BY N DESC, Status sorts the rest, and
        // OFFSET 1 then LIMIT 1 keep the second group: Draft, with 2 documents, 27.5 pages and ids
        // 103 to 105.
        assertEquals("[Draft|2|27.5|103|105]", rows(ps.executeQuery()).toString());
        // Only the WHERE is pushed: the bound ? arrives as a quoted literal, <> is sent as !=, and
        // no GROUP BY, HAVING, ORDER BY or LIMIT follows it.
        assertTrue(lastQuery(), lastQuery().endsWith("FROM documents WHERE status__v != 'In Review'"));
        // MaxRows cuts no row that an aggregate reads.
        ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*), AVG([Page Count]) FROM Documents");
        // A count of 5 with MaxRows=2 shows that all five documents were aggregated.
        assertEquals("[5|33.5]", rows(rs).toString());
        conn.close();
    }

    @Test
    public void unionRemovesDuplicateRowsUnlessAll() throws Exception {
        Connection conn = connect("");
        // %s takes the set operator. UNION keeps only the first of each equal row, while UNION ALL
        // keeps the Draft from the first branch and both Drafts from the second.
        String branches = "SELECT Status FROM Documents WHERE Id < 104 %s SELECT Status FROM Documents WHERE Status = 'Draft'";
        assertEquals("[Approved, In Review, Draft]",
                rows(conn.createStatement().executeQuery(String.format(branches, "UNION"))).toString());
        assertEquals("[Approved, In Review, Draft, Draft, Draft]",
                rows(conn.createStatement().executeQuery(String.format(branches, "UNION ALL"))).toString());
        conn.close();
    }

    @Test
    public void subqueriesInFromAndIn() throws Exception {
        Connection conn = connect("");
        ResultSet rs = conn.createStatement().executeQuery(
                "SELECT x.Id FROM (SELECT Id, Status FROM Documents) x WHERE x.Status = 'Approved' ORDER BY x.Id");
        assertEquals("[101, 104]", rows(rs).toString());
        // The inner SELECT's values reach Vault as the outer IN list.
        PreparedStatement ps = conn.prepareStatement("SELECT Id FROM Documents WHERE [Created By] IN"
                + " (SELECT Id FROM LegacyUsers WHERE Locale = ?) ORDER BY Id");
        ps.setString(1, "de_DE");
        assertEquals("[103, 104]", rows(ps.executeQuery()).toString());
        // The IN subquery runs first against LegacyUsers, and its one matching Id, 1002, is
        // inlined as a quoted literal in the Documents VQL. For fr_FR it matches nothing, so the
        // outer query returns no rows.
        assertTrue(lastQuery(), lastQuery().contains("WHERE (created_by__v = '1002')"));
        ps.setString(1, "fr_FR");
        assertEquals("[]", rows(ps.executeQuery()).toString());
        // The NOT IN subquery sits inside the JOIN's ON condition, so it filters joined pairs in
        // memory and leaves only documents whose creator is not an en_US user.
        rs = conn.createStatement().executeQuery("SELECT d.Id, u.Locale FROM Documents d JOIN LegacyUsers u ON d.[Created By] = u.Id"
                + " AND u.Id NOT IN (SELECT Id FROM LegacyUsers WHERE Locale = 'en_US') ORDER BY d.Id");
        assertEquals("[103|de_DE, 104|de_DE]", rows(rs).toString());
        conn.close();
    }

    @Test
    public void ungroupedColumnsUnevenUnionsAndWideInSubqueriesAreRefused() throws Exception {
        Connection conn = connect("");
        String[][] cases = {
            { "SELECT Status, Id FROM Documents GROUP BY Status", "The column Id is neither grouped nor aggregated." },
            { "SELECT Id, COUNT(*) FROM Documents", "The column Id is neither grouped nor aggregated." },
            { "SELECT Id, Status FROM Documents UNION SELECT Id FROM Documents", "as many columns each: 2 and 1" },
            { "SELECT Id FROM Documents WHERE Id IN (SELECT Id, Status FROM Documents)", "must select one column, not 2" },
            { "SELECT Id FROM Documents WHERE COUNT(*) > 1", "An aggregate can only be selected" },
        };
        // fail throws AssertionError rather than SQLException, so a statement that wrongly
        // succeeds is not swallowed by the catch.
        for (String[] c : cases) {
            try {
                conn.createStatement().executeQuery(c[0]);
                fail(c[0]);
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
        conn.close();
    }
}
