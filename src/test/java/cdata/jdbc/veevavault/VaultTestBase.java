package cdata.jdbc.veevavault;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import vaultstub.VaultStandIn;

/** Starts the Vault stand-in on a free loopback port for a test class. */
public abstract class VaultTestBase {

    protected static VaultStandIn vault;

    @BeforeClass
    public static void startVault() throws Exception {
        vault = VaultStandIn.start(0, "stubs/vault/vault-data.json");
    }

    @AfterClass
    public static void stopVault() {
        vault.stop();
    }

    /** The connection URL for the stand-in's user, with extra properties appended. */
    protected static String url(String extra) {
        return "jdbc:veevavault:URL=" + vault.getUrl() + ";User=tester@example.com;Password=secret;" + extra;
    }

    protected static Connection connect(String extra) throws SQLException {
        return DriverManager.getConnection(url(extra));
    }
}
