/*
 * Tests how the driver builds its schema: tables crawled from Vault object metadata, the system
 * tables, JDBC DatabaseMetaData, naming options, scripts read from a Location folder, and
 * sys_clearmetadatacache. Scripts are written as rsb:script XML files into a per-test
 * TemporaryFolder. write returns that folder, so its path can be passed straight to Location. The
 * cache test rewrites a script while a connection stays open. It then counts metadata requests in
 * the vault fixture's request log to show that exactly one new crawl happened.
 */
package cdata.jdbc.veevavault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Crawled Vault objects, table lists, Location scripts and sys_clearmetadatacache. */
public class MetadataTest extends VaultTestBase {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so one test's
     * scripts never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Drains the cursor into the string values of the named column.
     */
    private static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<String>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        return values;
    }

    /**
     * Reads only the column labels from the metadata and leaves the cursor untouched, so column()
     * can still read the same rows afterwards.
     */
    private static List<String> names(ResultSet rs) throws SQLException {
        List<String> names = new ArrayList<String>();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
            names.add(rs.getMetaData().getColumnName(i));
        }
        return names;
    }

    /**
     * Lists a table's column names through sys_tablecolumns, in the order the driver returns them.
     */
    private static List<String> columnsOf(Connection conn, String table) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT ColumnName FROM sys_tablecolumns WHERE TableName = ?");
        ps.setString(1, table);
        return column(ps.executeQuery(), "ColumnName");
    }

    /**
     * Wraps body in the rsb:script root with its namespace and writes it as UTF-8. It returns the
     * folder rather than the file, so callers can pass it as Location.
     */
    private File write(String file, String body) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), file));
        out.write(("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + body + "</rsb:script>").getBytes("UTF-8"));
        out.close();
        return folder.getRoot();
    }

    /** A Lifecycles script reading the groups' labels into the column named. */
    private File script(String column) throws Exception {
        // Rewriting lifecycles.rsd replaces the previous copy. The Lifecycles rows come from
        // /objects/groups under the repeat element, and the one attribute takes each group's
        // label__v under the given column name.
        return write("lifecycles.rsd", "<rsb:info title=\"Lifecycles\" other:endpoint=\"/objects/groups\" other:repeatelement=\"/json/groups/group\">"
                + "<attr name=\"" + column + "\" other:internalname=\"label__v\"/></rsb:info>"
                + "<rsb:call op=\"veevavaultadoSelect\" out=\"o\"><rsb:push item=\"o\"/></rsb:call>");
    }

    @Test
    public void crawledObjectAnswersSelectStar() throws Exception {
        Connection conn = connect("");
        ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM Products");
        // SELECT * returns the crawled columns under display names, in crawl order.
        assertEquals("[ID, Product Name, Product Line, Launch Date, Price, Units Sold, Active, Last Modified Date]", names(rs).toString());
        // names() left the cursor at the start, so all four rows are read here.
        assertEquals("[Alpha, Beta, Gamma, Delta 100%]", column(rs, "Product Name").toString());
        PreparedStatement ps = conn.prepareStatement("SELECT ID FROM Products WHERE [Units Sold] > ?");
        ps.setInt(1, 1000);
        // Only two products sold more than 1000 units.
        assertEquals("[00P000000000101, 00P000000000102]", column(ps.executeQuery(), "ID").toString());
        // Display names are turned into API names (product__v, units_sold__c), and the number is
        // sent unquoted.
        assertTrue(vault.getQueryLog().toString(), vault.getQueryLog().contains("SELECT id FROM product__v WHERE units_sold__c > 1000"));
        conn.close();
    }

    @Test
    public void systemTablesListTablesColumnsAndKeys() throws Exception {
        Connection conn = connect("");
        List<String> tables = column(conn.createStatement().executeQuery("SELECT * FROM sys_tables"), "TableName");
        // containsAll is used because sys_tables lists more tables than these four.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("Documents", "Products", "ProductLines", "AuditHistory")));
        assertEquals("[ID, Name, Description, Created Date]", columnsOf(conn, "ProductLines").toString());
        PreparedStatement ps = conn.prepareStatement("SELECT ColumnName FROM sys_indexes WHERE TableName = ?");
        ps.setString(1, "Products");
        // Products has a single key column, ID.
        assertEquals("[ID]", column(ps.executeQuery(), "ColumnName").toString());
        // sys_connect returns one row whose Success value is true.
        assertEquals("[true]", column(conn.createStatement().executeQuery("SELECT * FROM sys_connect"), "Success").toString());
        conn.close();
    }

    @Test
    public void databaseMetaDataListsTablesColumnsAndProcedures() throws Exception {
        Connection conn = connect("");
        DatabaseMetaData md = conn.getMetaData();
        // Product% matches both ProductLines and Products, with ProductLines listed first.
        assertEquals("[ProductLines, Products]", column(md.getTables(null, null, "Product%", new String[] { "TABLE" }), "TABLE_NAME").toString());
        // The _ wildcard matches one character, so _roducts finds Products; the schema pattern
        // VeevaVault is accepted.
        assertEquals("[Products]", column(md.getTables(null, "VeevaVault", "_roducts", null), "TABLE_NAME").toString());
        // %Date matches two columns; the first returned is Launch Date, the fourth column, typed
        // DATE.
        ResultSet rs = md.getColumns(null, null, "Products", "%Date");
        assertTrue(rs.next());
        assertEquals("Launch Date", rs.getString("COLUMN_NAME"));
        assertEquals(Types.DATE, rs.getInt("DATA_TYPE"));
        assertEquals(4, rs.getInt("ORDINAL_POSITION"));
        assertEquals("[ID]", column(md.getPrimaryKeys(null, null, "Products"), "COLUMN_NAME").toString());
        // Four procedures contain Document in their names, listed alphabetically.
        assertEquals("[CreateDocument, CreateDocumentVersion, DownloadDocumentFile, UpdateDocument]",
                column(md.getProcedures(null, null, "%Document%"), "PROCEDURE_NAME").toString());
        // DocumentId is an input parameter that may not be null.
        rs = md.getProcedureColumns(null, null, "DownloadDocumentFile", "DocumentId");
        assertTrue(rs.next());
        assertEquals(DatabaseMetaData.procedureColumnIn, rs.getInt("COLUMN_TYPE"));
        assertEquals("NO", rs.getString("IS_NULLABLE"));
        conn.close();
    }

    @Test
    public void locationScriptOverridesTheCatalogs() throws Exception {
        // Greet.rsb declares input Who and output Greeting, sets Greeting from Who and pushes the
        // input item back as the result row.
        write("Greet.rsb", "<rsb:info title=\"Greet\"><input name=\"Who\"/><output name=\"Greeting\"/></rsb:info>"
                + "<rsb:set attr=\"_input.Greeting\" value=\"Hello [_input.Who]\"/><rsb:push item=\"_input\"/>");
        // The Location folder now holds both Greet.rsb and lifecycles.rsd.
        Connection conn = connect("Location=" + script("GroupLabel"));
        // Greet is the only procedure matching G%t, so the folder's scripts take over the
        // procedure catalog.
        assertEquals("[Greet]", column(conn.getMetaData().getProcedures(null, null, "G%t"), "PROCEDURE_NAME").toString());
        PreparedStatement ps = conn.prepareStatement("EXEC Greet Who = ?");
        ps.setString(1, "you");
        // The bound "you" fills [_input.Who], giving "Hello you".
        assertEquals("[Hello you]", column(ps.executeQuery(), "Greeting").toString());
        ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM Lifecycles");
        assertEquals("[GroupLabel]", names(rs).toString());
        // Each group's label becomes one GroupLabel row.
        assertEquals("[All Internal Users, Reviewers, Authors, Archived Team]", column(rs, "GroupLabel").toString());
        assertEquals("[GroupLabel]", columnsOf(conn, "Lifecycles").toString());
        conn.close();
        // A folder that does not exist leaves the catalog's scripts.
        conn = connect("Location=" + new File(folder.getRoot(), "none"));
        assertEquals("[general_lifecycle__c]", column(conn.createStatement().executeQuery("SELECT Lifecycle FROM Lifecycles LIMIT 1"), "Lifecycle").toString());
        conn.close();
    }

    @Test
    public void clearMetadataCacheCrawlsAndReadsScriptsAgain() throws Exception {
        Connection conn = connect("Location=" + script("GroupLabel"));
        // These queries load the crawl and the script into the connection's cache before requests
        // are counted.
        conn.createStatement().executeQuery("SELECT * FROM Products");
        conn.createStatement().executeQuery("SELECT * FROM Lifecycles");
        int crawls = Collections.frequency(vault.getRequestLog(), "GET /metadata/vobjects");
        // The open connection keeps the cached GroupLabel version until the cache is cleared.
        script("Label");
        // With no arguments everything is cleared: Products is crawled again and Lifecycles shows
        // Label.
        conn.createStatement().executeQuery("EXEC sys_clearmetadatacache");
        assertEquals(4, column(conn.createStatement().executeQuery("SELECT * FROM Products"), "ID").size());
        assertEquals(crawls + 1, Collections.frequency(vault.getRequestLog(), "GET /metadata/vobjects"));
        assertEquals("[Label]", names(conn.createStatement().executeQuery("SELECT * FROM Lifecycles")).toString());
        // One script by name; an unknown cache type is refused.
        script("Other");
        // CacheType Views with Name Lifecycles reloads only that script, so the rewritten Other
        // column appears.
        PreparedStatement ps = conn.prepareStatement("EXEC sys_clearmetadatacache CacheType = ?, Name = ?");
        ps.setString(1, "Views");
        ps.setString(2, "Lifecycles");
        ps.executeQuery();
        assertEquals("[Other]", names(conn.createStatement().executeQuery("SELECT * FROM Lifecycles")).toString());
        // The same statement is reused with an unknown CacheType, and the error names that value.
        ps.setString(1, "Bogus");
        try {
            ps.executeQuery();
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Unknown CacheType Bogus"));
        }
        conn.close();
    }

    @Test
    public void namingRules() throws Exception {
        // API names (tables and columns); a locale then changes nothing.
        Connection conn = connect("UseDisplayNames=false;ColumnNamesLocale=de");
        List<String> tables = column(conn.createStatement().executeQuery("SELECT * FROM sys_tables"), "TableName");
        // Tables keep their API names, including the built-in users, and the locale changes none
        // of them.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("product__v", "product_line__c", "workflow__sys", "users")));
        assertEquals("[id, name__v, description__c, created_date__v]", columnsOf(conn, "product_line__c").toString());
        conn.close();
        // Display names: plural labels without spaces, made unique against the built-in Workflows
        // and, for columns, within the table.
        conn = connect("");
        // The crawled workflow object's label clashes with the built-in Workflows, so it becomes
        // Workflows1, and its second Status column becomes Status1.
        assertEquals("[ID, Status, Status1]", columnsOf(conn, "Workflows1").toString());
        // Status1 maps back to its own field and returns on_track__c.
        assertEquals("[on_track__c]", column(conn.createStatement().executeQuery("SELECT Status1 FROM Workflows1"), "Status1").toString());
        // The built-in Workflows keeps its own first column, Workflow ID.
        assertEquals("Workflow ID", columnsOf(conn, "Workflows").get(0));
        conn.close();
        // UseSimpleNames=true turns the space in Created Date into an underscore.
        conn = connect("UseSimpleNames=true");
        assertEquals("[ID, Name, Description, Created_Date]", columnsOf(conn, "ProductLines").toString());
        conn.close();
        // Localized labels (loc=true); a field without one keeps its label.
        conn = connect("ColumnNamesLocale=de");
        // German labels, umlauts included, become the column names.
        assertEquals("[ID, Produktname, Produktlinie, Markteinführung, Preis, Verkaufte Einheiten, Aktiv, Zuletzt geändert]",
                columnsOf(conn, "Products").toString());
        conn.close();
    }

    @Test
    public void indexAndTypeListsFromTheDriversOwnTables() throws Exception {
        Connection conn = connect("");
        DatabaseMetaData md = conn.getMetaData();
        // Called with unique=true and approximate=false, Products returns one index row: the
        // primary key PK_Products on ID, marked unique.
        ResultSet rs = md.getIndexInfo(null, null, "Products", true, false);
        assertTrue(rs.next());
        assertEquals("PK_Products ID 1 false", rs.getString("INDEX_NAME") + " " + rs.getString("COLUMN_NAME") + " "
                + rs.getInt("ORDINAL_POSITION") + " " + rs.getBoolean("NON_UNIQUE"));
        assertTrue(!rs.next());
        List<String> types = column(md.getTypeInfo(), "TYPE_NAME");
        // getTypeInfo lists exactly these eight type names, in this order.
        assertEquals("[NUMERIC, DECIMAL, INTEGER, DOUBLE, VARCHAR, BOOLEAN, DATE, TIMESTAMP]", types.toString());
        conn.close();
    }
}
