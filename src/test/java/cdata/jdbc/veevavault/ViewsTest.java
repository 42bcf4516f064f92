package cdata.jdbc.veevavault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import vaultstub.VaultStandIn;

/** The built-in types Groups, DocumentTemplates, Workflows and the catalog's views. */
public class ViewsTest extends VaultTestBase {

    /** Runs a query with its ? values and lists one column of the rows. */
    private static List<String> column(Connection conn, String sql, String column, Object... values) throws SQLException {
        // Values bind by position from 1, and setObject lets a test pass an Integer, such as 101
        // or the offset 1, as well as text.
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
        ResultSet rs = ps.executeQuery();
        List<String> out = new ArrayList<String>();
        while (rs.next())
            out.add(rs.getString(column));
        return out;
    }

    private static void expect(Connection conn, String sql, String message, Object... values) {
        try {
            // A query that succeeds must fail the test. fail throws AssertionError, which the
            // SQLException catch does not trap.
            column(conn, sql, "Id", values);
            fail(sql);
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void nonQueryableTypesReadTheirEndpointAndOneRecordById() throws Exception {
        Connection conn = connect("");
        assertEquals("[1, 2, 3, 4]", column(conn, "SELECT * FROM Groups", "ID").toString());
        assertEquals("[reviewers__c]", column(conn, "SELECT Name FROM Groups WHERE Id = ?", "Name", "2").toString());
        // The single-record endpoint answers an unknown id with Vault's error, as the list would not.
        expect(conn, "SELECT Name FROM Groups WHERE Id = ?", "Invalid group id [9]", "9");
        assertEquals(3, column(conn, "SELECT * FROM DocumentTemplates", "Name").size());
        conn.close();
    }

    @Test
    public void workflowsRunTheirVqlOnQuery() throws Exception {
        Connection conn = connect("");
        assertEquals("[Review and Approve, Read and Understood]", column(conn,
                "SELECT \"Workflow Name\" FROM Workflows WHERE \"Workflow Status\" = ?", "Workflow Name", "Active").toString());
        List<String> log = vault.getQueryLog();
        // The quoted SQL column "Workflow Status" becomes workflow_status__v and the bound value a
        // quoted literal in the VQL sent for the Workflows view.
        assertTrue(log.get(log.size() - 1), log.get(log.size() - 1).endsWith("FROM workflows WHERE workflow_status__v = 'Active'"));
        conn.close();
    }

    @Test
    public void pathParameterViewsFillTheEndpointAndMirrorTheValues() throws Exception {
        Connection conn = connect("");
        String sql = "SELECT * FROM AuditHistory WHERE DocumentId = ? AND StartDate = ?";
        assertEquals("[2]", column(conn, sql, "Id", "101", "2024-02-01 00:00:00").toString());
        // The same rows read for DocumentId give back 101, the value the view was queried with,
        // because it is copied into each row.
        assertEquals("[101]", column(conn, sql, "DocumentId", "101", "2024-02-01 00:00:00").toString());
        // Both ObjectWorkflows rows read for user 1002 carry that UserId.
        assertEquals("[1002, 1002]", column(conn, "SELECT * FROM ObjectWorkflows WHERE UserId = ?", "UserId", "1002").toString());
        // A parameter's value is sent whole, reserved characters and all, so it matches no status.
        assertEquals("[]", column(conn, "SELECT Id FROM ObjectWorkflows WHERE UserId = ? AND Status = ?", "Id", "1002",
                "completed__v&status__v=active__v").toString());
        assertEquals("[product__v]", column(conn, "SELECT * FROM ObjectRelationships WHERE ObjectName = ?", "ObjectName", "product__v").toString());
        conn.close();
    }

    @Test
    public void aMissingRequiredValueFails() throws Exception {
        Connection conn = connect("");
        // Each view names the values it needs: ObjectWorkflows needs UserId or both ObjectName and
        // RecordId, ObjectWorkflowTasks needs more than ObjectName alone, and
        // DocumentRelationships needs majorVersion next to SourceDocumentId.
        expect(conn, "SELECT * FROM ObjectWorkflows", "Either ObjectName and RecordId or UserId must be specified to query from this table.");
        expect(conn, "SELECT * FROM ObjectWorkflowTasks WHERE ObjectName = ?", "or AssigneeId must be specified", "product__v");
        expect(conn, "SELECT * FROM DocumentRelationships WHERE SourceDocumentId = ?", "A value for majorVersion must be given", 101);
        conn.close();
    }

    @Test
    public void conditionsThatAreNoParametersStayInMemory() throws Exception {
        Connection conn = connect("");
        // One OR of two values cannot fill a single parameter, so the OR group is tested in memory
        // over the rows read with the ANDed value. For ObjectWorkflows the value none matches
        // nothing, which leaves only 801.
        assertEquals("[1, 2]", column(conn, "SELECT Id FROM AuditHistory WHERE DocumentId = ? AND (Action = ? OR Action = ?)",
                "Id", "101", "Create", "Approve").toString());
        assertEquals("[801]", column(conn, "SELECT Id FROM ObjectWorkflows WHERE UserId = ? AND (Status = ? OR Status = ?)",
                "Id", "1002", "active__v", "none").toString());
        // Two documents' audit trails are two reads: an OR of path values is no one read.
        expect(conn, "SELECT Id FROM AuditHistory WHERE DocumentId = ? OR DocumentId = ?", "A value for documentid must be given", "101", "102");
        conn.close();
    }

    @Test(timeout = 60000)
    public void pagingReadsEveryRowOnceFromTheQueryOffset() throws Exception {
        VaultStandIn small = VaultStandIn.start(0, "stubs/vault/vault-data.json", 2);
        try {
            String base = "jdbc:veevavault:URL=" + small.getUrl() + ";User=tester@example.com;Password=secret;";
            Connection conn = DriverManager.getConnection(base);
            assertEquals("[1, 2, 3, 4]", column(conn, "SELECT * FROM Groups", "ID").toString());
            // OFFSET ? skips the first row after the ORDER BY, so of 501 to 504 only the three
            // later ids remain.
            String sql = "SELECT \"Workflow ID\" FROM Workflows ORDER BY \"Workflow ID\" OFFSET ?";
            // MaxThreads above 1 pages by VQL offsets; MaxThreads=1 follows next_page, then offsets.
            assertEquals("[502, 503, 504]", column(conn, sql, "Workflow ID", 1).toString());
            conn.close();
            // MaxThreads is a connection property in the URL, so a new connection is needed to
            // change it.
            conn = DriverManager.getConnection(base + "MaxThreads=1");
            assertEquals("[502, 503, 504]", column(conn, sql, "Workflow ID", 1).toString());
            // Without OFFSET every workflow comes back once, with none repeated or skipped across
            // pages.
            assertEquals("[501, 502, 503, 504]", column(conn, "SELECT * FROM Workflows", "Workflow ID").toString());
            conn.close();
        } finally {
            small.stop();
        }
    }
}
