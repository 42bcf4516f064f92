/*
 * Tests token-based login, the OAuth token procedures and the refused licence procedures against
 * the Vault server started by VaultTestBase. Before each test, two system properties are set to
 * that server's URL; the authorization URL checked below starts with it. After each test the
 * properties are cleared. Connections come from byToken (client id and secret, no User or
 * Password) or from connect. ProceduresTest.exec runs statements, and ProceduresTest.fails checks
 * that a statement fails with a given message.
 */
package cdata.jdbc.veevavault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cdata.jdbc.veevavault.ProceduresTest.exec;
import static cdata.jdbc.veevavault.ProceduresTest.fails;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Azure AD OAuth (login by token, the token procedures) and the refused licence procedures. */
public class OAuthTest extends VaultTestBase {

    /**
     * Appended to every byToken URL; the client id must reappear as client_id in the authorization
     * URL.
     */
    private static final String CLIENT = "OAuthClientId=stand-in-client;OAuthClientSecret=stand-in-secret;";

    /**
     * System properties are process-wide, so the After method must clear them or they would leak
     * into other test classes run in the same JVM.
     */
    @Before
    public void pointAtStandIn() {
        System.setProperty("cdata.jdbc.veevavault.oauthHost", vault.getUrl());
        System.setProperty("cdata.jdbc.veevavault.openIdHost", vault.getUrl());
    }

    @After
    public void clear() {
        System.clearProperty("cdata.jdbc.veevavault.oauthHost");
        System.clearProperty("cdata.jdbc.veevavault.openIdHost");
    }

    /** A connection by token alone: no User or Password. */
    private static Connection byToken(String extra) throws SQLException {
        // With no User or Password, queries depend on OAuthAccessToken and OpenIDConnectProfileID
        // given in extra; an empty extra is enough to call the token procedures.
        return DriverManager.getConnection("jdbc:veevavault:URL=" + vault.getUrl() + ";AuthScheme=AzureADOpenID;" + CLIENT + extra);
    }

    @Test
    public void authorizationUrlHoldsTheClientAndCallback() throws Exception {
        Connection conn = byToken("");
        // The three values bind to the ? marks in order.
        String url = exec(conn, "EXEC GetOAuthAuthorizationURL CallbackUrl = ?, State = ?, Prompt = ?",
                "http://localhost:33333/cb", "s1", "login").getString("URL");
        assertTrue(url, url.startsWith(vault.getUrl() + "/common/oauth2/v2.0/authorize?client_id=stand-in-client"));
        // The callback is form-encoded, so ":" becomes %3A and each "/" becomes %2F.
        assertTrue(url, url.contains("redirect_uri=http%3A%2F%2Flocalhost%3A33333%2Fcb") && url.contains("state=s1")
                && url.contains("prompt=login"));
        conn.close();
    }

    @Test
    public void tokensFromTheVerifierLogInAndRefresh() throws Exception {
        Connection conn = byToken("");
        // The WEB exchange turns the verifier code into tokens; ExpiresIn is read as the text
        // "3600".
        ResultSet rs = exec(conn, "EXEC GetOAuthAccessToken AuthMode = 'WEB', Verifier = ?, CallbackUrl = ?", "code-123", "http://localhost:33333/cb");
        String access = rs.getString("OAuthAccessToken");
        assertEquals("3600", rs.getString("ExpiresIn"));
        // The refresh uses the refresh token from the exchange; the new access token is checked
        // only by its prefix.
        rs = exec(conn, "EXEC RefreshOAuthAccessToken OAuthRefreshToken = ?", rs.getString("OAuthRefreshToken"));
        assertTrue(rs.getString("OAuthAccessToken").startsWith("access-"));
        conn.close();
        // The first access token, together with a profile id, must be enough for a new connection
        // to read document 101.
        conn = byToken("OAuthAccessToken=" + access + ";OpenIDConnectProfileID=0oa1standin");
        assertEquals("Clinical Protocol", exec(conn, "SELECT Name FROM Documents WHERE Id = ?", "101").getString(1));
        conn.close();
    }

    @Test
    public void badTokensAndMissingProfileFail() throws Exception {
        Connection conn = byToken("");
        fails(conn, "authorization code is invalid", "EXEC GetOAuthAccessToken AuthMode = 'WEB', Verifier = ?, CallbackUrl = ?", "nope", "http://localhost/cb");
        fails(conn, "refresh token is invalid", "EXEC RefreshOAuthAccessToken OAuthRefreshToken = ?", "nope");
        // Leaving out the parameter fails with a message that names it.
        fails(conn, "OAuthRefreshToken", "EXEC RefreshOAuthAccessToken");
        conn.close();
        conn = byToken("OAuthAccessToken=access-123");
        // The connection opens without a profile id; the missing property is reported at the first
        // query.
        fails(conn, "OpenIDConnectProfileID connection property is required.", "SELECT Name FROM Documents");
        conn.close();
        conn = byToken("OAuthAccessToken=stale;OpenIDConnectProfileID=0oa1standin");
        // A rejected token is tried once more, then its error code is given.
        fails(conn, "INVALID_SESSION_ID", "SELECT Name FROM Documents");
        conn.close();
    }

    @Test
    public void licenceProceduresRefuse() throws Exception {
        // connect logs in with User and Password, so these licence calls need no token.
        Connection conn = connect("");
        fails(conn, "The product key was refused", "EXEC sys_activatelicense ProductKey = ?, FileLocation = ?", "AAAA-BBBB-CCCC", "lic.txt");
        fails(conn, "A trial licence was refused", "EXEC sys_installtriallicense Name = ?, Email = ?, FileLocation = ?", "T", "t@example.com", "lic.txt");
        conn.close();
    }
}
