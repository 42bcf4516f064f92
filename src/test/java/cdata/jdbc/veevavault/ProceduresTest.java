/*
 * Exercises the document procedures (create, update, new version and download) through EXEC text
 * and the JDBC call escape, against the Vault server from VaultTestBase. The static helpers exec
 * and fails are shared with OAuthTest. exec runs a statement and leaves its ResultSet on the first
 * row, and fails requires an SQLException whose message holds given text. Several tests read the
 * result of a procedure back with a SELECT on Documents to confirm the change was stored. One test
 * relies on order: it locks a document before asking for a draft of it.
 */
package cdata.jdbc.veevavault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/** The document procedures, their inputs and their error paths. */
public class ProceduresTest extends VaultTestBase {

    /**
     * setObject lets one helper bind strings, InputStreams and OutputStreams alike, to parameters
     * 1..n in the order given.
     */
    static ResultSet exec(Connection conn, String sql, Object... values) throws SQLException {
        // Without values the SQL goes through a plain Statement.
        PreparedStatement ps = values.length == 0 ? null : conn.prepareStatement(sql);
        // With zero values this loop does not run, so the null ps is never touched.
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
        ResultSet rs = ps == null ? conn.createStatement().executeQuery(sql) : ps.executeQuery();
        // An empty result ends the test with an AssertionError, which fails does not catch.
        assertTrue(rs.next());
        return rs;
    }

    /**
     * fail throws AssertionError, not SQLException, so a statement that succeeds escapes the catch
     * and fails the test; on a mismatch the full message is shown.
     */
    static void fails(Connection conn, String expected, String sql, Object... values) {
        try {
            exec(conn, sql, values);
            fail("no error for " + sql);
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(expected));
        }
    }

    @Test
    public void createDocumentFromAFile() throws Exception {
        File file = File.createTempFile("proc", ".txt");
        Files.write(file.toPath(), "hello vault".getBytes("UTF-8"));
        Connection conn = connect("");
        // File takes a path string; name__v, type__v and lifecycle__v go through as document
        // fields.
        ResultSet rs = exec(conn, "EXEC CreateDocument File = ?, name__v = ?, type__v = ?, lifecycle__v = ?",
                file.getPath(), "New Memo", "Protocol", "general_lifecycle__c");
        assertEquals("SUCCESS", rs.getString("ResponseStatus"));
        // The returned Id is used to read the new document back by Id.
        String id = rs.getString("Id");
        ResultSet doc = exec(conn, "SELECT Name FROM Documents WHERE Id = ?", id);
        assertEquals("New Memo", doc.getString(1));
        conn.close();
        file.delete();
    }

    @Test
    public void updateDocumentChangesItsFields() throws Exception {
        Connection conn = connect("");
        // EXECUTE is accepted in the same way as EXEC.
        ResultSet rs = exec(conn, "EXECUTE UpdateDocument DocumentId = ?, name__v = ?", "104", "Safety Report 2023 rev");
        assertEquals("SUCCESS", rs.getString("ResponseStatus"));
        assertEquals("104", rs.getString("Id"));
        assertEquals("Safety Report 2023 rev", exec(conn, "SELECT Name FROM Documents WHERE Id = ?", "104").getString(1));
        conn.close();
    }

    @Test
    public void createDocumentVersionFromAStream() throws Exception {
        Connection conn = connect("");
        // uploadedContent with a Content stream also needs FileName; the helper binds the stream
        // by setObject.
        ResultSet rs = exec(conn, "EXEC CreateDocumentVersion DocumentId = ?, CreateDraft = 'uploadedContent', Content = ?, FileName = ?",
                "103", new ByteArrayInputStream("label v2".getBytes("UTF-8")), "label2.txt");
        assertEquals("0", rs.getString("MajorVersionNumber"));
        assertEquals("2", rs.getString("MinorVersionNumber"));
        conn.close();
    }

    @Test
    public void downloadDocumentFileToAFolderAStreamOrBase64() throws Exception {
        Connection conn = connect("");
        File dir = Files.createTempDirectory("dl").toFile();
        // The trailing separator makes the location a folder, and the file is saved there under
        // the name reported in FileName.
        ResultSet rs = exec(conn, "EXEC DownloadDocumentFile DocumentId = ?, DownloadLocation = ?", "102", dir.getPath() + File.separator);
        assertEquals("true", rs.getString("Success"));
        assertEquals("brochure.txt", rs.getString("FileName"));
        byte[] bytes = Files.readAllBytes(new File(dir, "brochure.txt").toPath());
        assertEquals("Investigator's brochure for product Alpha.\n", new String(bytes, "UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With FileStream, the bytes are written into the given OutputStream instead of a file.
        exec(conn, "EXEC DownloadDocumentFile DocumentId = ?, FileStream = ?", "102", out);
        assertEquals("Investigator's brochure for product Alpha.\n", out.toString("UTF-8"));
        // With neither a location nor a stream, the content comes back as Base64 text in FileData.
        rs = exec(conn, "EXEC DownloadDocumentFile DocumentId = ?", "101");
        assertEquals("Study A protocol.\nObjectives, design and endpoints.\n",
                new String(java.util.Base64.getDecoder().decode(rs.getString("FileData")), "UTF-8"));
        new File(dir, "brochure.txt").delete();
        dir.delete();
        conn.close();
    }

    @Test
    public void inputRulesAndServerFailures() throws Exception {
        Connection conn = connect("");
        // Each call here lacks a required input, and the error names that input.
        fails(conn, "DocumentId", "EXEC CreateDocumentVersion CreateDraft = 'latestContent'");
        fails(conn, "DocumentId", "EXEC DownloadDocumentFile LockDocument = 'false'");
        fails(conn, "FileName", "EXEC CreateDocumentVersion DocumentId = ?, CreateDraft = 'uploadedContent', Content = ?",
                "105", new ByteArrayInputStream("x".getBytes("UTF-8")));
        fails(conn, "FileName", "EXEC CreateDocument Content = ?, name__v = ?", new ByteArrayInputStream("x".getBytes("UTF-8")), "X");
        // The server's first error message comes back.
        exec(conn, "EXEC DownloadDocumentFile DocumentId = ?, LockDocument = ?", "105", "true");
        // The download with LockDocument true checks out document 105, so a draft of it is
        // refused; the lock must come first.
        fails(conn, "Cannot create a draft of a checked out document", "EXEC CreateDocumentVersion DocumentId = ?", "105");
        fails(conn, "Missing required parameter [type__v]", "EXEC CreateDocument name__v = ?", "X");
        fails(conn, "Unknown document field [nope__c]", "EXEC UpdateDocument DocumentId = ?, nope__c = ?", "105", "v");
        fails(conn, "Invalid document id [999]", "EXEC DownloadDocumentFile DocumentId = ?", "999");
        conn.close();
    }

    @Test
    public void callEscapeGivesValuesToInputsInDeclaredOrder() throws Exception {
        Connection conn = connect("");
        // Values go to the procedure's inputs in declared order, so the single ? binds DocumentId.
        java.sql.CallableStatement cs = conn.prepareCall("{call DownloadDocumentFile(?)}");
        cs.setString(1, "102");
        ResultSet rs = cs.executeQuery();
        assertTrue(rs instanceof VeevaVaultSPResultSet);
        assertTrue(rs.next());
        assertEquals("brochure.txt", rs.getString("FileName"));
        assertEquals("Study A protocol.\nObjectives, design and endpoints.\n", new String(java.util.Base64.getDecoder()
                .decode(exec(conn, "{call DownloadDocumentFile('101')}").getString("FileData")), "UTF-8"));
        // An unknown procedure fails with a message naming its missing .rsb file.
        fails(conn, "NoSuch.rsb was not found", "{call NoSuch(?)}", "1");
        // RefreshOAuthAccessToken declares one input, so two values are refused, and the message
        // gives both counts.
        fails(conn, "takes 1 inputs, but 2 values were given", "{call RefreshOAuthAccessToken(?, ?)}", "a", "b");
        conn.close();
    }
}
