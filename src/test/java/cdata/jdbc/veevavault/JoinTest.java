/*
 * Checks joins between Documents and LegacyUsers, where each side is queried from Vault
 * separately. Conditions on one table go into that table's VQL, and the Created By values of the
 * fetched documents are passed into the users query. queryOn scans the query log backwards, so
 * each check sees the query made by the join just run. Inner joins move ON conditions into the
 * users query, while left joins keep every left row.
 */
package cdata.jdbc.veevavault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Joins, with conditions pushed to one table and the join values propagated. */
public class JoinTest extends VaultTestBase {

    /**
     * Joins the first two columns as "a=b"; a missing right side reads as null and prints as
     * "null".
     */
    private static List<String> rows(ResultSet rs) throws Exception {
        List<String> out = new ArrayList<String>();
        while (rs.next()) {
            out.add(rs.getString(1) + "=" + rs.getString(2));
        }
        return out;
    }

    /**
     * Returns the newest logged query containing "FROM " plus the object's API name, or an empty
     * string when none matches, which makes the following contains checks fail.
     */
    private static String queryOn(String object) {
        List<String> log = vault.getQueryLog();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).contains("FROM " + object)) {
                return log.get(i);
            }
        }
        return "";
    }

    @Test
    public void innerJoinPairsRowsAndPropagatesJoinValues() throws Exception {
        Connection conn = connect("");
        PreparedStatement ps = conn.prepareStatement("SELECT d.Id, u.[User Name] FROM Documents d INNER JOIN LegacyUsers u"
                + " ON d.[Created By] = u.ID WHERE d.Status = ? ORDER BY d.Id");
        ps.setString(1, "Draft");
        // Vault returns only the Draft documents, 103 and 105, and each is paired with the user
        // whose ID equals its Created By.
        assertEquals("[103=viewer@example.com, 105=tester@example.com]", rows(ps.executeQuery()).toString());
        assertTrue(queryOn("documents"), queryOn("documents").contains("WHERE status__v = 'Draft'"));
        String users = queryOn("users");
        // The users query names ids 1001 and 1002, taken from the documents' Created By values,
        // instead of reading every user.
        assertTrue(users, users.contains("id = '1001'") && users.contains("id = '1002'"));
        conn.close();
    }

    @Test
    public void onConditionsMoveForInnerJoinsAndStayForLeftJoins() throws Exception {
        Connection conn = connect("");
        PreparedStatement ps = conn.prepareStatement("SELECT d.Id, u.ID FROM Documents d JOIN LegacyUsers u"
                + " ON d.[Created By] = u.ID AND u.[User Name] = ? ORDER BY d.Id");
        ps.setString(1, "viewer@example.com");
        // For an inner join the user name test is pushed into the users query, so only documents
        // 103 and 104, both created by 1002, remain.
        assertEquals("[103=1002, 104=1002]", rows(ps.executeQuery()).toString());
        assertTrue(queryOn("users"), queryOn("users").contains("user_name__v = 'viewer@example.com'"));
        // In a left join the ON condition only decides the match: every document stays.
        ps = conn.prepareStatement("SELECT d.Id, u.ID FROM Documents d LEFT OUTER JOIN LegacyUsers u"
                + " ON d.[Created By] = u.ID AND u.[User Name] = ? ORDER BY d.Id DESC LIMIT 3");
        ps.setString(1, "viewer@example.com");
        // In the left join the same condition only limits matches: 105 stays with a null ID, and
        // descending order with LIMIT 3 gives 105, 104, 103.
        assertEquals("[105=null, 104=1002, 103=1002]", rows(ps.executeQuery()).toString());
        conn.close();
    }
}
