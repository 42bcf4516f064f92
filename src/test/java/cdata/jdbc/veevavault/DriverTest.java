/*
 * Covers the driver's entry points: the URL prefixes it accepts and the system property that
 * narrows them, how getPropertyInfo merges URL values over a Properties object, the static licence
 * and information calls, and connecting with ConnectOnOpen. Connections go through DriverManager,
 * so the driver must already be registered when these tests run. Failures are checked by message
 * text through expectFailure. The log test reads a temporary file written during connect.
 */
package cdata.jdbc.veevavault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/** URLs, property lists, driver facts, connect and log in. */
public class DriverTest extends VaultTestBase {

    @Test
    public void acceptsBothPrefixesInAnyCaseUnlessTheSwitchIsOn() throws SQLException {
        // The bare prefix is enough for getDriver to pick VeevaVaultDriver.
        Driver driver = DriverManager.getDriver("jdbc:veevavault:");
        assertTrue(driver instanceof VeevaVaultDriver);
        // Prefix matching ignores case, so upper-case JDBC:VeevaVault: is accepted.
        assertTrue(driver.acceptsURL("JDBC:VeevaVault:URL=x"));
        assertTrue(driver.acceptsURL("jdbc:cdata:veevavault:URL=x"));
        assertFalse(driver.acceptsURL("jdbc:other:URL=x"));
        // With cdata.jdbc.useCDataPrefixOnly set to "true" the short prefix is refused; the
        // finally block clears it so later tests see the default.
        System.setProperty("cdata.jdbc.useCDataPrefixOnly", "true");
        try {
            assertFalse(driver.acceptsURL("jdbc:veevavault:URL=x"));
            assertTrue(driver.acceptsURL("jdbc:cdata:veevavault:URL=x"));
        } finally {
            System.clearProperty("cdata.jdbc.useCDataPrefixOnly");
        }
    }

    @Test
    public void propertyInfoTakesUrlValuesOverInfo() throws SQLException {
        Properties info = new Properties();
        info.setProperty("authscheme", "AzureADOpenID");
        info.setProperty("apiversion", "22.3");
        // authscheme is set in both the URL and info, and the URL's Basic wins over AzureADOpenID.
        // apiversion, given only in info, is kept as 22.3. Both keys are passed in lower case yet
        // found as AuthScheme and APIVersion.
        DriverPropertyInfo[] props = DriverManager.getDriver("jdbc:veevavault:")
                .getPropertyInfo("jdbc:veevavault:authscheme=Basic", info);
        assertEquals("Basic", find(props, "AuthScheme").value);
        assertEquals("22.3", find(props, "APIVersion").value);
        assertEquals(3, find(props, "AuthScheme").choices.length);
        // "User " and "Password " carry a trailing space and find matches names exactly; User must
        // be required, while Password only has to be listed.
        assertTrue(find(props, "User ").required);
        find(props, "Password ");
    }

    /**
     * Linear search by exact name that throws AssertionError instead of returning null, so a
     * missing property fails at once.
     */
    private static DriverPropertyInfo find(DriverPropertyInfo[] props, String name) {
        for (DriverPropertyInfo p : props) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        throw new AssertionError("no property " + name);
    }

    @Test
    public void licenceKeysAreRefusedAndFactsAreGiven() throws Exception {
        // Any runtime key is refused, and the stored key is empty.
        assertFalse(VeevaVaultDriver.checkRTK("ANY-KEY"));
        assertEquals("", VeevaVaultDriver.getRTK());
        // A null argument gives a table with Version 23.0 and a License entry; "sync" gives one
        // without License.
        Hashtable facts = VeevaVaultDriver.getInformation(null);
        assertEquals("23.0", facts.get("Version"));
        assertTrue(facts.containsKey("License"));
        assertFalse(VeevaVaultDriver.getInformation("sync").containsKey("License"));
        // Each static property row is an 18-element String array; the loop looks for the row named
        // URL whose seventh element is "true".
        List<String[]> rows = VeevaVaultDriver.getPropertyInfo("jdbc:veevavault:", false);
        assertEquals(18, rows.get(0).length);
        boolean url = false;
        for (String[] row : rows) {
            // OR-accumulating lets a matching row anywhere in the list set the flag.
            url |= row[0].equals("URL") && row[6].equals("true");
        }
        assertTrue(url);
        Driver driver = DriverManager.getDriver("jdbc:veevavault:");
        assertEquals(23, driver.getMajorVersion());
    }

    @Test
    public void connectOnOpenLogsInAndKeepsTheSession() throws SQLException {
        // ConnectOnOpen=true logs in during connect, so a session id is stored before any query
        // runs.
        Connection conn = connect("ConnectOnOpen=true");
        VeevaVaultConnection vc = conn.unwrap(VeevaVaultConnection.class);
        // unwrap reaches the driver's own connection class to read the provider's session map.
        assertFalse(vc.getProvider().session().get("_sessionid").isEmpty());
        conn.close();
        assertTrue(conn.isClosed());
    }

    @Test
    public void loginErrorsCarryTheirMessages() throws SQLException {
        // A URL with no User or Password fails at login with this message.
        expectFailure("jdbc:veevavault:URL=" + vault.getUrl() + ";ConnectOnOpen=true", "Username and Password must be specified.");
        // Swaps the password in the base URL so the vault fixture rejects the login.
        String bad = url("ConnectOnOpen=true").replace("Password=secret", "Password=wrong");
        expectFailure(bad, "Authentication failed");
        // Nothing listens on port 1 of the loopback address, so connect fails; a null message
        // accepts any SQLException.
        expectFailure("jdbc:veevavault:URL=http://127.0.0.1:1;User=a;Password=b;ConnectOnOpen=true", null);
    }

    /**
     * Closes any connection that is made, then fails; the AssertionError from fail escapes the
     * SQLException catch.
     */
    private static void expectFailure(String url, String message) {
        try {
            DriverManager.getConnection(url).close();
            fail("connected to " + url);
        } catch (SQLException e) {
            if (message != null) {
                assertTrue(e.getMessage(), e.getMessage().contains(message));
            }
        }
    }

    @Test
    public void logfileGetsPropertiesWithoutSecrets() throws Exception {
        File log = File.createTempFile("vault", ".log");
        // Verbosity=2 makes connect write the connection properties to the Logfile.
        connect("Logfile=" + log.getPath() + ";Verbosity=2").close();
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.contains("Connection Property: user = tester@example.com"));
        // The user name must appear in the log, but the password text must not appear anywhere.
        assertFalse(text, text.contains("secret"));
        log.delete();
    }
}
