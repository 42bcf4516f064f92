/*
 * Registers a JDBC driver with DriverManager when the class loads and accepts URLs that start with
 * jdbc:cdata:veevavault: or jdbc:veevavault:, optionally preceded by an alias from
 * ProviderRegistry.ALIASES. connect normalises the caller's Properties keys and fills defaults
 * through putProperty. It then overlays the key/value pairs parsed from the URL remainder, asks
 * ConnectorFactory for a ConnectionConfig, wraps it in a VeevaVaultConnection and logs the caller
 * and URL values. getPropertyInfo reports DriverPropertyInfo entries built from the URL, the
 * Properties and built-in defaults, or from a registry cursor for alias URLs. A static rtk value
 * set through setRTK is read by connect as a fallback.
 */
package cdata.jdbc.veevavault;

import AldaNo.ConnectionConfig;
import AldaNo.AbstractJdbcDriver;
import AldaNo.CacheSettings;
import AldaNo.CodecUtil;
import AldaNo.ConfigKey;
import AldaNo.ConnectorFactory;
import AldaNo.LicenseChecker;
import AldaNo.LocaleSetup;
import AldaNo.LogCategory;
import AldaNo.ProductInfo;
import AldaNo.PropertyCursor;
import AldaNo.ProviderRegistry;
import AldaNo.RestClient;
import AldaNo.TextUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * <p>The JDBC driver for VeevaVault.</p>
 *
 * <p>This class is instantiated by the JDBC DriverManager, using either the
 * <code>Class.forName()</code> or the <code>DriverManager.registerDriver()</code> method.</p>
 *
 * @see cdata.jdbc.veevavault.VeevaVaultConnection#setUrl
 */
public class VeevaVaultDriver extends AbstractJdbcDriver implements Driver {

    /**
     * Aliases that may precede the JDBC prefix in a URL. acceptsURL, connect and getPropertyInfo
     * scan this array from index 1, so the entry at index 0 is never tried as a prefix. In connect
     * and getPropertyInfo, a matching alias is also passed to ProviderRegistry.lookup to get a
     * property cursor.
     */
    private static final String[] PROVIDER_NAMES = ProviderRegistry.ALIASES;

    static {
        // This runs in the static initializer ahead of registration, so it has completed once
        // before this class constructs or registers any driver instance.
        LocaleSetup.apply("en");

        // Create and register our Driver
        try {
            // Because registration happens in the static block, loading the class (for example
            // with Class.forName) is enough to make the driver visible to
            // DriverManager.getConnection. Any exception is swallowed, including the SQLException
            // the constructor declares, so class loading still succeeds when registration fails.
            DriverManager.registerDriver(new VeevaVaultDriver());
        } catch (Exception ex) {
        }
    }

	public VeevaVaultDriver() throws SQLException {
		super();
	}
  
    /**
     * A process-wide value shared by all instances and threads. setRTK writes it; getRTK reads it,
     * and so does connect, which copies it into the rtk property when the caller and the URL leave
     * that property absent or empty. Null means it was never set.
     */
    private static String rtk;

    /**
     * Stores the value for later connect calls. It does not reach connections already made,
     * because connect copies the field into its property table when each connection is created.
     * Passing null restores the state in which connect adds no rtk fallback.
     */
    public static void setRTK(String rtk) {
        VeevaVaultDriver.rtk = rtk;
    }

    /**
     * Prefers the value set through setRTK and otherwise asks LicenseChecker for one, passing this
     * class and a one-element int array. The looked-up value is not stored back into the field, so
     * every call made while the field is unset repeats the lookup. A null from either source is
     * returned as the empty string, so callers never receive null.
     */
    public static String getRTK() throws Exception {
        String rtk = VeevaVaultDriver.rtk;
        if (rtk == null) {
            // A fresh driver instance is constructed only to obtain its Class. The SQLException
            // its constructor declares propagates through this method's throws Exception clause.
            rtk = LicenseChecker.check(14, (new VeevaVaultDriver()).getClass(), new int[1]);
        }

        return rtk == null ? "" : rtk;
    }

    public static boolean checkRTK(String key) {
        // Returns true only when LicenseChecker returns 0 for the given key with no class
        // supplied; any other return value gives false. The key is not stored, so a passing check
        // changes neither what getRTK returns nor what connect uses.
        return LicenseChecker.check(14, (Class) null, key) == 0;
    }

    /**
     * Returns true if this is a valid URL, otherwise false.
     *
     * @see java.sql.DriverManager#getConnection
     */
    @Override
    public boolean acceptsURL(String url) throws SQLException {

		// The setting is read on every call rather than cached, so a change to
		// cdata.jdbc.useCDataPrefixOnly affects later calls, and connect as well, since connect
		// starts with acceptsURL. Boolean.parseBoolean gives true only for the text true, in any
		// case. Anything else, including the fallback false, keeps the short jdbc:veevavault:
		// prefix accepted.
		boolean useCdataPrefixOnly = Boolean.parseBoolean(TextUtil.getProperty("cdata.jdbc.useCDataPrefixOnly", "false"));
		
		if (url != null && !url.isEmpty()) {
            // Lower-casing makes the prefix test case-insensitive, so JDBC:CData:VeevaVault:User=a
            // is accepted. Only the local copy changes; the caller's URL is untouched. Null and
            // empty URLs fall through to the final false.
            url = url.toLowerCase();
            if (
                url.startsWith("jdbc:cdata:veevavault:")  ||
                !useCdataPrefixOnly && url.startsWith("jdbc:veevavault:")
            ) {
                return true;
            } else {
                // Alias-prefixed URLs are accepted with either prefix whatever the flag says, so
                // alias:jdbc:veevavault:... passes even when useCDataPrefixOnly is true. Aliases
                // are compared against the lower-cased URL, so an alias containing upper-case
                // letters cannot match here.
                for (int i = 1; i < PROVIDER_NAMES.length; ++i) {
                    if (
                        url.startsWith(PROVIDER_NAMES[i] + ":" + "jdbc:cdata:veevavault:") ||
                        url.startsWith(PROVIDER_NAMES[i] + ":" + "jdbc:veevavault:"))
                    {
                        return true;
                    }
                }

                return false;
            }
        } else {
            return false;
        }
    }

  /** 
   * Connect to a provider using the URL
   *
   * This method will return a connection for accessing VeevaVault.
   * This sets the connection properties from the URL, and from the connection
   * properties established by a cserver or saved as a configuration.
   *
   * @param url A String with a correctly formatted URL.
   * @return A JConnection to VeevaVault or null if the URL was not correctly formatted.
   * @throws SQLException
   */
    public Connection connect(String url) throws SQLException {
        // Passing an empty Properties means every setting has to come from the URL, a known config
        // or the defaults. Like the two-argument form, this returns null for URLs that acceptsURL
        // rejects.
        return this.connect(url, new Properties());
    }
    
    
    /**
     * Builds a fresh list on each call, so callers may change it freely. Every entry is already
     * lower case, with no spaces or underscores, which is the normalised form connect gives caller
     * keys. connect adds these keys to its set of known names and passes them to putProperty with
     * a null default, so they reach the provider only when the caller supplied them.
     */
    private static ArrayList<String> extraKeys() {
    	ArrayList<String> list = new ArrayList<String>();

		list.add("allowloadlocalinfile");
		list.add("allowlocalinfile");
		list.add("allownormalizebitasbool");
		list.add("allowreadonlycolumnsinupdate");
		list.add("appendzerosuffixtodecimal");
		list.add("booleanasbit");
		list.add("booleancolumnsize");
		list.add("cachecommandtimeout");
		list.add("cachedbhaspoolingenabled");
		list.add("cacheoptions");
		list.add("cacheschema");
		list.add("cachestatusconnection");
		list.add("cachestatusprovider");
		list.add("cachetransactionsize");
		list.add("charset");
		list.add("checkpromptmode");
		list.add("class");
		list.add("clientculture");
		list.add("connecttimeout");
		list.add("contentbidiformatstr");
		list.add("convertdatetimetogmt");
		list.add("culture");
		list.add("customizeddefaultcatalogname");
		list.add("customizeddefaultschemaname");
		list.add("customizedlog");
		list.add("database");
		list.add("datestringformat");
		list.add("datetimestringformat");
		list.add("dbtable");
		list.add("defaultbinarysize");
		list.add("defaultcolumnsize");
		list.add("defaultdecimalprecision");
		list.add("defaultdecimalscale");
		list.add("defaultlongvarcharcolumnsize");
		list.add("defaulttimestampscale");
		list.add("disabletelemetry");
		list.add("driver");
		list.add("driverconfigonly");
		list.add("emptydatevalue");
		list.add("enabledscripttypes");
		list.add("enableexecspschemaonlyquery");
		list.add("enableloosecriteriaevaluation");
		list.add("enablemultipesyncs");
		list.add("enablepowerbicriteriamodifier");
		list.add("encalgo");
		list.add("enciv");
		list.add("enckey");
		list.add("enckeylen");
		list.add("excludeembeddedschemas");
		list.add("executestoredprocforschema");
		list.add("fetchsize");
		list.add("hideconnectionstringinlog");
		list.add("hidecustomerdatainexceptions");
		list.add("hideproperties");
		list.add("identifierquotestring");
		list.add("ignoretypeerrors");
		list.add("ignoretypes");
		list.add("includesynonyms");
		list.add("invariantdecimalstring");
		list.add("jar");
		list.add("javatruststorepassword");
		list.add("javatruststorepath");
		list.add("javatruststoreprovider");
		list.add("javatruststoretype");
		list.add("jdbcdriverclassname");
		list.add("jdbcurl");
		list.add("logprefix");
		list.add("maxbinarysize");
		list.add("maxkeycolumnsize");
		list.add("maxprecision");
		list.add("maxthreads");
		list.add("metadatabidiformatstr");
		list.add("minimumdatetime");
		list.add("oauthencryptkey");
		list.add("oauthjwtcert");
		list.add("oauthjwtcertpassword");
		list.add("oauthjwtcertsubject");
		list.add("oauthjwtcerttype");
		list.add("odadriverclass");
		list.add("odajndiname");
		list.add("odapassword");
		list.add("odapropertyconfigid");
		list.add("odaurl");
		list.add("odauser");
		list.add("oemkey");
		list.add("pli");
		list.add("preferreddateformats");
		list.add("preferredtimeformats");
		list.add("preloaddatalocation");
		list.add("prompt");
		list.add("providerpermissions");
		list.add("pwd");
		list.add("query");
		list.add("querycache");
		list.add("readonly");
		list.add("remarksreporting");
		list.add("replaceinvaliddateswithnull");
		list.add("replaceinvalidtypeswithnull");
		list.add("replicateignoredeletederrors");
		list.add("replicateinterval");
		list.add("replicatestartdate");
		list.add("reportmetadataexceptions");
		list.add("returncatalog");
		list.add("returnschema");
		list.add("returnviewsastables");
		list.add("schemacacheduration");
		list.add("scope");
		list.add("selectmethod");
		list.add("setbigstringtryclob");
		list.add("sqldbmsname");
		list.add("sslcert");
		list.add("supportaccesslinkedmode");
		list.add("supportenhancedsql");
		list.add("supportnativedatatype");
		list.add("supportscatalogsintabledefinitions");
		list.add("supportsschemasintabledefinitions");
		list.add("testpooledconnection");
		list.add("throwskeynotfound");
		list.add("timestringformat");
		list.add("transactionasbatch");
		list.add("uid");
		list.add("usecacheinaccesslinkedmode");
		list.add("usecolumnlabelascolumnname");
		list.add("useinternalsecurityapi");
		list.add("useplatformsslvalidator");
		list.add("useragent");
		list.add("username");
		list.add("userviewsschemaname");
        list.add("validatestoredprocedureparameters");
		list.add("webservertimeout");
		
		return list;
    	
    }

    /*
     * Creates a new connection instance from the URL and the given properties.
     */
    @Override
    @SuppressWarnings("unchecked") 
    public Connection connect(String url, Properties properties) throws SQLException {
    	
    	//Accepts URL does error checking
        if (!acceptsURL(url)) {
            // Returning null instead of throwing follows the java.sql.Driver contract. It lets
            // DriverManager move on to the next registered driver for a URL meant for another
            // driver.
            return null;
        }
        
        
        
        // Known option names in normalised form. The set is extended with extraKeys below and
        // passed to registerName together with each normalised caller or URL key. It is rebuilt on
        // every connect call, so nothing carries over between connections.
        HashSet<String> names = new HashSet<String>();
        names.add("apiversion");
        names.add("authscheme");
        names.add("autocache");
        names.add("azuretenant");
        names.add("batchsize");
        names.add("browsableschemas");
        names.add("cacheconnection");
        names.add("cachedriver");
        names.add("cachelocation");
        names.add("cachemetadata");
        names.add("cachetolerance");
        names.add("callbackurl");
        names.add("columnnameslocale");
        names.add("connectionlifetime");
        names.add("connectonopen");
        names.add("firewallpassword");
        names.add("firewallport");
        names.add("firewallserver");
        names.add("firewalltype");
        names.add("firewalluser");
        names.add("initiateoauth");
        names.add("location");
        names.add("logfile");
        names.add("logmodules");
        names.add("maxlogfilecount");
        names.add("maxlogfilesize");
        names.add("maxrows");
        names.add("oauthaccesstoken");
        names.add("oauthclientid");
        names.add("oauthclientsecret");
        names.add("oauthexpiresin");
        names.add("oauthrefreshtoken");
        names.add("oauthsettingslocation");
        names.add("oauthtokentimestamp");
        names.add("oauthverifier");
        names.add("offline");
        names.add("openidconnectprofileid");
        names.add("other");
        names.add("pagesize");
        names.add("password");
        names.add("poolidletimeout");
        names.add("poolmaxsize");
        names.add("poolminsize");
        names.add("poolwaittime");
        names.add("proxyauthscheme");
        names.add("proxyautodetect");
        names.add("proxyexceptions");
        names.add("proxypassword");
        names.add("proxyport");
        names.add("proxyserver");
        names.add("proxyssltype");
        names.add("proxyuser");
        names.add("pseudocolumns");
        names.add("querypassthrough");
        names.add("rtk");
        names.add("sslservercert");
        names.add("tables");
        names.add("timeout");
        names.add("url");
        names.add("useconnectionpooling");
        names.add("usedisplaynames");
        names.add("user");
        names.add("userdefinedviews");
        names.add("usesimplenames");
        names.add("verbosity");
        names.add("views");
        
        
        
        
        // The same list object is used again after the defaults are applied, so the name set and
        // the extra-key copy loop see identical keys.
        ArrayList<String> extras = extraKeys();
        for(String s: extras) {
        	names.add(s);
        }
        
        
        
        
        
        PropertyCursor cursor = null;
        String type = "";
        int typeint = 0;
        // The config: form must be tested first because it also starts with the plain cdata
        // prefix. With the order swapped, type would begin with config: and typeint would stay 0,
        // so DriverConfigOnly would not be set later. The prefix tests ignore case, but substring
        // keeps the remainder's original case: JDBC:CData:VeevaVault:User=Ann gives type User=Ann.
        if (url.toLowerCase().startsWith("jdbc:cdata:veevavault:config:")) {
            type = url.substring("jdbc:cdata:veevavault:config:".length());
            typeint = 1;
        } else if (url.toLowerCase().startsWith("jdbc:cdata:veevavault:") && url.length() > "jdbc:cdata:veevavault:".length()) {
            type = url.substring("jdbc:cdata:veevavault:".length());
        } else if (url.toLowerCase().startsWith("jdbc:veevavault:") && url.length() > "jdbc:veevavault:".length()) {
            type = url.substring("jdbc:veevavault:".length());
        } else {
            String lowerUrl = url.toLowerCase();
            // Only this branch sets cursor, so for the rest of the method a non-null cursor marks
            // an alias URL. The first alias in array order whose prefix matches wins, and the loop
            // stops there.
            for(int i = 1; i < PROVIDER_NAMES.length; ++i) {
                String prefix = PROVIDER_NAMES[i] + ":" + "jdbc:veevavault:";
                String cdataPrefix = PROVIDER_NAMES[i] + ":" + "jdbc:cdata:veevavault:";
                // For each alias the short prefix is tried before the cdata prefix. The two differ
                // right after the alias and colon, so at most one can match a given alias. The
                // remainder is cut from the original URL at the prefix length: with alias a, the
                // URL a:jdbc:veevavault:User=x gives type User=x.
                if (lowerUrl.startsWith(prefix)) {
                    type = url.substring(prefix.length());
                    cursor = ProviderRegistry.lookup(PROVIDER_NAMES[i]);
                    break;
                }

                if (lowerUrl.startsWith(cdataPrefix)) {
                    type = url.substring(cdataPrefix.length());
                    cursor = ProviderRegistry.lookup(PROVIDER_NAMES[i]);
                    break;
                }
            }
        }

        // There are three tables. callerProps holds the caller's set under normalized keys and is
        // handed to the connection. connectionProps is what the provider is built from. allProps
        // collects caller and URL values for the log, without defaults. Hashtable takes no null
        // keys or values.
        Properties callerProps = new Properties();
        Hashtable<String, Object> connectionProps = new Hashtable();
        Hashtable<String, Object> allProps = new Hashtable();
        
        // When the factory already knows a configuration for this type string, the whole
        // caller-Properties block is skipped. callerProps then stays empty and no defaults or
        // extra keys are filled, so only the URL pairs, the DriverConfigOnly flag and the rtk
        // fallback reach the provider. This lookup uses type before CodecUtil.decode is applied
        // further down.
        if (ConnectorFactory.instance().findConfig(type) == null) {
            Iterator itr = properties.keySet().iterator();

            while(itr.hasNext()) {
                // Keys must be Strings; a key of any other type makes this cast throw
                // ClassCastException before any connection is attempted.
                String name = (String)itr.next();
                // Spaces are removed and case is folded first; underscores are removed as well
                // unless the key starts with _persist_. Proxy Server and Proxy_Server both become
                // proxyserver, while _Persist_Token_A becomes _persist_token_a and is not passed
                // to registerName. Two caller keys that normalise alike collapse into one entry,
                // and the one the iterator reaches last wins.
                String normalized = name.replace(" ", "").toLowerCase();
                if (!normalized.startsWith("_persist_")) {
                    normalized = normalized.replace("_", "").toLowerCase();
                    registerName(names, normalized);
                }

                // Values are stored as the original objects, not as strings, so an InputStream
                // supplied by the caller survives until putProperty or putValue decides how to
                // store it.
                callerProps.put(normalized, properties.get(name));
                allProps.put(normalized, properties.get(name));
                // With an alias, every caller property reaches the provider, whether its name is
                // known or not. Without one, only the names listed below and the extra keys do;
                // any other caller key only goes to callerProps and the log table.
                if (cursor != null) {
                    putValue(connectionProps, normalized, callerProps.get(normalized));
                }
            }



            // For alias URLs the registry cursor supplies names and defaults: column 0 is the
            // property name and column 3 its default. putProperty stores the caller's value when
            // one is present, and that default otherwise, under the lower-cased name.
            if (cursor != null) {
                while(cursor.hasNext()) {
                    putProperty(connectionProps, cursor.get(0), callerProps, cursor.get(0).toLowerCase(), cursor.get(3));
                }
            } else {
                // Without an alias, the fixed list below fills one entry per known option. The
                // mixed-case second argument is not the table key; entries go in under the
                // lower-case fourth argument. With no caller apiversion, connectionProps gets
                // apiversion = 21.1; if the caller sets apiversion to 22.3, it gets 22.3.
                putProperty(connectionProps, "APIVersion", callerProps, "apiversion", "21.1");
                putProperty(connectionProps, "AuthScheme", callerProps, "authscheme", "Auto");
                putProperty(connectionProps, "AutoCache", callerProps, "autocache", "false");
                putProperty(connectionProps, "AzureTenant", callerProps, "azuretenant", "");
                putProperty(connectionProps, "BatchSize", callerProps, "batchsize", "0");
                putProperty(connectionProps, "BrowsableSchemas", callerProps, "browsableschemas", "");
                putProperty(connectionProps, "CacheConnection", callerProps, "cacheconnection", "");
                putProperty(connectionProps, "CacheDriver", callerProps, "cachedriver", "");
                // The %APPDATA% token is stored as literal text and nothing in this method expands
                // it. The doubled backslashes are Java escapes for single backslashes.
                putProperty(connectionProps, "CacheLocation", callerProps, "cachelocation", "%APPDATA%\\ExampleVendor\\VeevaVault Data Provider");
                putProperty(connectionProps, "CacheMetadata", callerProps, "cachemetadata", "false");
                putProperty(connectionProps, "CacheTolerance", callerProps, "cachetolerance", "600");
                putProperty(connectionProps, "CallbackURL", callerProps, "callbackurl", "");
                putProperty(connectionProps, "ColumnNamesLocale", callerProps, "columnnameslocale", "");
                putProperty(connectionProps, "ConnectionLifeTime", callerProps, "connectionlifetime", "0");
                putProperty(connectionProps, "ConnectOnOpen", callerProps, "connectonopen", "false");
                putProperty(connectionProps, "FirewallPassword", callerProps, "firewallpassword", "");
                putProperty(connectionProps, "FirewallPort", callerProps, "firewallport", "0");
                putProperty(connectionProps, "FirewallServer", callerProps, "firewallserver", "");
                putProperty(connectionProps, "FirewallType", callerProps, "firewalltype", "NONE");
                putProperty(connectionProps, "FirewallUser", callerProps, "firewalluser", "");
                putProperty(connectionProps, "InitiateOAuth", callerProps, "initiateoauth", "OFF");
                putProperty(connectionProps, "Location", callerProps, "location", "%APPDATA%\\ExampleVendor\\VeevaVault Data Provider\\Schema");
                putProperty(connectionProps, "Logfile", callerProps, "logfile", "");
                putProperty(connectionProps, "LogModules", callerProps, "logmodules", "");
                putProperty(connectionProps, "MaxLogFileCount", callerProps, "maxlogfilecount", "-1");
                putProperty(connectionProps, "MaxLogFileSize", callerProps, "maxlogfilesize", "100MB");
                putProperty(connectionProps, "MaxRows", callerProps, "maxrows", "-1");
                putProperty(connectionProps, "OAuthAccessToken", callerProps, "oauthaccesstoken", "");
                putProperty(connectionProps, "OAuthClientId", callerProps, "oauthclientid", "");
                putProperty(connectionProps, "OAuthClientSecret", callerProps, "oauthclientsecret", "");
                putProperty(connectionProps, "OAuthExpiresIn", callerProps, "oauthexpiresin", "");
                putProperty(connectionProps, "OAuthRefreshToken", callerProps, "oauthrefreshtoken", "");
                putProperty(connectionProps, "OAuthSettingsLocation", callerProps, "oauthsettingslocation", "%APPDATA%\\ExampleVendor\\VeevaVault Data Provider\\OAuthSettings.txt");
                putProperty(connectionProps, "OAuthTokenTimestamp", callerProps, "oauthtokentimestamp", "");
                putProperty(connectionProps, "OAuthVerifier", callerProps, "oauthverifier", "");
                putProperty(connectionProps, "Offline", callerProps, "offline", "false");
                putProperty(connectionProps, "OpenIDConnectProfileID", callerProps, "openidconnectprofileid", "");
                putProperty(connectionProps, "Other", callerProps, "other", "");
                putProperty(connectionProps, "Pagesize", callerProps, "pagesize", "1000");
                putProperty(connectionProps, "Password", callerProps, "password", "");
                putProperty(connectionProps, "PoolIdleTimeout", callerProps, "poolidletimeout", "60");
                putProperty(connectionProps, "PoolMaxSize", callerProps, "poolmaxsize", "100");
                putProperty(connectionProps, "PoolMinSize", callerProps, "poolminsize", "1");
                putProperty(connectionProps, "PoolWaitTime", callerProps, "poolwaittime", "60");
                putProperty(connectionProps, "ProxyAuthScheme", callerProps, "proxyauthscheme", "BASIC");
                putProperty(connectionProps, "ProxyAutoDetect", callerProps, "proxyautodetect", "False");
                putProperty(connectionProps, "ProxyExceptions", callerProps, "proxyexceptions", "");
                putProperty(connectionProps, "ProxyPassword", callerProps, "proxypassword", "");
                putProperty(connectionProps, "ProxyPort", callerProps, "proxyport", "80");
                putProperty(connectionProps, "ProxyServer", callerProps, "proxyserver", "");
                putProperty(connectionProps, "ProxySSLType", callerProps, "proxyssltype", "AUTO");
                putProperty(connectionProps, "ProxyUser", callerProps, "proxyuser", "");
                putProperty(connectionProps, "PseudoColumns", callerProps, "pseudocolumns", "");
                putProperty(connectionProps, "QueryPassthrough", callerProps, "querypassthrough", "false");
                // Because this default is the empty string, rtk ends up present but empty when the
                // caller gave none. That is exactly the case the later fallback check treats like
                // a missing value.
                putProperty(connectionProps, "RTK", callerProps, "rtk", "");
                putProperty(connectionProps, "SSLServerCert", callerProps, "sslservercert", "");
                putProperty(connectionProps, "Tables", callerProps, "tables", "");
                putProperty(connectionProps, "Timeout", callerProps, "timeout", "60");
                putProperty(connectionProps, "URL", callerProps, "url", "");
                putProperty(connectionProps, "UseConnectionPooling", callerProps, "useconnectionpooling", "False");
                putProperty(connectionProps, "UseDisplayNames", callerProps, "usedisplaynames", "true");
                putProperty(connectionProps, "User", callerProps, "user", "");
                putProperty(connectionProps, "UserDefinedViews", callerProps, "userdefinedviews", "");
                putProperty(connectionProps, "UseSimpleNames", callerProps, "usesimplenames", "False");
                putProperty(connectionProps, "Verbosity", callerProps, "verbosity", "1");
                putProperty(connectionProps, "Views", callerProps, "views", "");
            }

        	// This loop runs for alias and non-alias URLs alike. With a null default, putProperty
        	// adds an extra key only when callerProps holds it, so unused extras are absent from
        	// the provider table rather than present with empty values.
        	for(String s: extras) {
        		putProperty(connectionProps, s, callerProps, s.toLowerCase(), null);
        	}

        }

        try {
            // type is reassigned to its decoded form, so both RestClient.parse and the factory
            // call see decoded text. Errors from decoding or parsing land in the catch below and
            // surface as SQLException.
            type = CodecUtil.decode(type);
            Hashtable<String, String> config = RestClient.parse(type);
            Enumeration<String> configKeys = config.keys();

            while(configKeys.hasMoreElements()) {
                String rawKey = configKeys.nextElement();
                // Values are trimmed, so " a " becomes a. Keys go through the same space, case and
                // underscore normalisation as caller keys, so a URL spelling and a Properties
                // spelling of one option meet on a single key.
                String rawValue = config.get(rawKey).trim();
                String key = rawKey.replace(" ", "").toLowerCase();
                if (!key.startsWith("_persist_")) {
                    key = key.replace("_", "").toLowerCase();
                    registerName(names, key);
                }

                // URL values are written after the caller values and defaults, so they override
                // both. Properties with User=alice plus a URL containing User=bob leave user = bob
                // in connectionProps and allProps, while callerProps still holds alice.
                connectionProps.put(key, rawValue);
                allProps.put(key, rawValue);
            }
            
            // The static value fills rtk only when no caller, default or URL value is present, or
            // the present one is empty; a non-empty rtk from any source is left alone. getRTK is
            // not called here, so this step makes no LicenseChecker lookup.
            if(rtk != null && (connectionProps.get("rtk") == null || connectionProps.get("rtk").toString().isEmpty())) {
            	connectionProps.put("rtk", rtk);
            }
            
            if(typeint != 0) {
            	// This is set only for the config: URL form, and after the URL pairs, so a
            	// driverconfigonly=false pair in such a URL is replaced by true.
            	connectionProps.put("DriverConfigOnly".toLowerCase(), "true");
            }
            
            // The provider is built from the merged table together with the decoded URL remainder.
            // A result of another type fails the cast and is converted by the catch below like any
            // other failure.
            ConnectionConfig provider = (ConnectionConfig)ConnectorFactory.instance().create("JDBC Driver", type, connectionProps);
            VeevaVaultConnection connection = new VeevaVaultConnection(provider);
            // The connection receives callerProps, which holds the caller's normalised keys and
            // original values, not the merged provider table. The URL is recorded exactly as
            // passed, before any decoding.
            connection.setDriver(this, callerProps);
            connection.setUrl(url);
  
            // Logging is skipped when the provider has no session, so a null session is tolerated
            // and the connection is still returned.
            if (provider.session() != null) {
                Enumeration keys = allProps.keys();

                while(keys.hasMoreElements()) {
                    String key = (String)keys.nextElement();
                    // Keys the provider reports as hidden are left out of the log entirely, value
                    // and name both.
                    if (!provider.isHidden(key)) {
                        Object raw = allProps.get(key);
                        String text = raw == null ? "" : TextUtil.asString(raw);
                        if (key != null & key.equalsIgnoreCase("other")) {
                            // For the Other key, in any case such as OTHER or other, the logged
                            // text passes through provider.maskValue before formatting.
                            text = provider.maskValue(text);
                        }
    
                        // Logged at level 2 under the connection category. The key and the
                        // formatted value fill the {0} and {1} slots, and the key is also passed
                        // to TextUtil.formatValue.
                        provider.log(2, LogCategory.CONNECTION, "Connection Property: {0} = {1}", key, TextUtil.formatValue(key, text, ProductInfo.context()));
                    }
                }
            }

            return connection;
        } catch (Exception e) {
            // Any failure in decoding, parsing, provider creation, connection setup or logging is
            // rethrown as an SQLException built from the original message text. This keeps connect
            // within its declared SQLException.
            throw CodecUtil.toSqlException(e.getMessage());
        }
    }

    /**
     * The major driver version.
     *
     * @return An integer with the major driver version.
     */
    @Override
    public int getMajorVersion() {
    	// A fixed number returned on every call; together with getMinorVersion it reports version
    	// 23.0 to DriverManager and to tools.
    	return 23;
    }

    /**
     * The minor driver version.
     *
     * @return An integer with the minor driver version.
     */
    @Override
    public int getMinorVersion() {
    	return 0;
    }

    /**
     * Returns an array of DriverPropertyInfo objects describing the possible properties.
     * for this JDBC driver.
     *
     * @see java.sql.Driver#getPropertyInfo
     * @param url
     * @param info
     * @return DriverPropertyInfo[]
     * @throws SQLException
     */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        // A null info is replaced by an empty Properties, so every info.getProperty call below
        // falls back to its built-in default.
        if (info == null) {
            info = new Properties();
        }

        String type = "";
        // These are the same prefix tests as in connect, except that the config: form has no
        // branch of its own. Such a URL is treated as a cdata URL whose remainder begins with
        // config:.
        if (url.toLowerCase().startsWith("jdbc:cdata:veevavault:") && url.length() > "jdbc:cdata:veevavault:".length()) {
            type = url.substring("jdbc:cdata:veevavault:".length());
        } else if (url.toLowerCase().startsWith("jdbc:veevavault:") && url.length() > "jdbc:veevavault:".length()) {
            type = url.substring("jdbc:veevavault:".length());
        } else {
            String lowerUrl = url.toLowerCase();
            for(int i = 1; i < PROVIDER_NAMES.length; ++i) {
                String prefix = PROVIDER_NAMES[i] + ":" + "jdbc:veevavault:";
                String cdataPrefix = PROVIDER_NAMES[i] + ":" + "jdbc:cdata:veevavault:";
                // For alias URLs the list comes wholly from the registry cursor, so neither info
                // nor any key/value pairs in the URL play a part in the result.
                if (lowerUrl.startsWith(prefix) || lowerUrl.startsWith(cdataPrefix)) {
                    return this.buildPropertyInfos(ProviderRegistry.lookup(PROVIDER_NAMES[i]));
                }
            }
        }
 
        
        // Starts empty, so a URL without key/value pairs, or one that fails the check below, still
        // produces the built-in list.
        Hashtable<String, String> values = new Hashtable<String, String>();
        // Unlike the lower-cased tests above, this check is case-sensitive. JDBC:VEEVAVAULT:User=a
        // sets type but leaves values empty, so the result then reflects only info and the
        // defaults.
        if (url != null && (url.startsWith("jdbc:veevavault:") || url.startsWith("jdbc:cdata:veevavault:"))) {
        	try {
        		// Parse any values in the database connection portion of the URL to set config defaults.
        		values = RestClient.parse(CodecUtil.decode(type));
        	} catch (Exception e) {
        		throw CodecUtil.toSqlException(e.getMessage());
        	}
        }
        
        // Entries for the values given in the URL, keyed by name without spaces
        Hashtable<String, PropertyEntry> props = new Hashtable<String, PropertyEntry>();

        // Get a new iterator.
        Enumeration<String> itr = values.keys();

        // Iterate through the name/value in our list
        while(itr.hasMoreElements()) {
        	String name = itr.nextElement();
        	// Values are trimmed, so a URL pair written as URL= myvault  is reported as myvault.
        	String value = values.get(name).trim();
        	
    		// Spaces are removed from the key, but its case is left as parse returned it, while
    		// the lookups below use lower-case names. A parsed key counts only if it is lower case
    		// after space removal: auth scheme matches AuthScheme, but a parsed AuthScheme would
    		// not match.
    		props.put(name.replace(" ", ""), new PropertyEntry(name, value, false, null, null));
    	}
        
    	// Create local variables and driver properties
    	ArrayList<PropertyEntry> matches = new ArrayList<PropertyEntry>();
        
    	//Property list methods
		String name = "";
		// These working variables are reassigned in every property block, and prop is reset to
		// null before each lookup, so no value left over from one block carries into the next.
		String value = "";
		String description = "";
		boolean required = false;
		String choices = "";
		
    	//Property: AuthScheme
		name = "AuthScheme";
		// Every block follows one pattern: take the info value, looked up by the lower-case name
		// with the default as fallback, unless the URL supplied the key. Properties lookups are
		// case-sensitive, so info must use lower-case keys; an info entry AuthScheme=Basic is not
		// seen, and Auto is reported.
		value = info.getProperty("authscheme", "Auto");
		description = "The scheme used for authentication. Accepted entries are Basic and AzureADOpenID.";
		required = false;
		choices = "Auto,Basic,AzureADOpenID";
		
		PropertyEntry prop = null;
    	String lookup = name.toLowerCase();
		
    	// When the URL supplied the key, its entry is reused and its value wins over info: info
    	// authscheme=Basic with a URL pair authscheme=AzureADOpenID reports AzureADOpenID. The
    	// entry is updated in place with the proper-case name, the description, the required flag
    	// and the choices.
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	// Splitting a string that has no comma yields one element, so such choice strings give
		   	// null choices rather than a one-item array. Empty choices split to [""], length 1,
		   	// hence null; Auto,Basic,AzureADOpenID gives three choices.
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	// Entries are appended in block order, and that order carries through to the returned
    	// array.
    	matches.add(prop);
    	
    	//Property: URL
		name = "URL";
		// The default is empty, so an unset URL is reported with an empty value while flagged as
		// required. Nothing here rejects the missing value.
		value = info.getProperty("url", "");
		description = "The host you see in the Url after you log in in Veeva Vault.";
		// URL, User and Password are the properties flagged as required.
		required = true;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: User
		name = "User";
		// The name User gets a trailing space just before it is returned, but the lookups here
		// still use the plain lower-case user.
		value = info.getProperty("user", "");
		description = "The Veeva Vault user account used to authenticate.";
		required = true;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: Password
		name = "Password";
		value = info.getProperty("password", "");
		description = "The password used to authenticate the user.";
		required = true;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: OpenIDConnectProfileID
		name = "OpenIDConnectProfileID";
		value = info.getProperty("openidconnectprofileid", "");
		description = "The ID of your OAuth2.0 / Open ID Connect profile.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: APIVersion
		name = "APIVersion";
		// 21.1 matches the default connect passes to putProperty for apiversion. The two default
		// lists are separate, so a changed default must be edited in both places or the reported
		// value will differ from the one the provider receives.
		value = info.getProperty("apiversion", "21.1");
		description = "The version of the Veeva Vault API used.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: AzureTenant
		name = "AzureTenant";
		value = info.getProperty("azuretenant", "");
		description = "The Microsoft Online tenant being used to access data. If not specified, your default tenant is used.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: InitiateOAuth
		name = "InitiateOAuth";
		value = info.getProperty("initiateoauth", "OFF");
		description = "Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.";
		required = false;
		// Three choices are reported: OFF, GETANDREFRESH and REFRESH, and the default OFF is among
		// them. The value is not checked against the choices, so any text from info or the URL is
		// returned as given.
		choices = "OFF,GETANDREFRESH,REFRESH";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: OAuthClientId
		name = "OAuthClientId";
		value = info.getProperty("oauthclientid", "");
		description = "The client Id assigned when you register your application with an OAuth authorization server.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: OAuthClientSecret
		name = "OAuthClientSecret";
		value = info.getProperty("oauthclientsecret", "");
		description = "The client secret assigned when you register your application with an OAuth authorization server.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: OAuthAccessToken
		name = "OAuthAccessToken";
		value = info.getProperty("oauthaccesstoken", "");
		description = "The access token for connecting using OAuth.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: OAuthSettingsLocation
		name = "OAuthSettingsLocation";
		// The same literal path connect uses as the oauthsettingslocation default, %APPDATA% token
		// included; it is reported unexpanded.
		value = info.getProperty("oauthsettingslocation", "%APPDATA%\\ExampleVendor\\VeevaVault Data Provider\\OAuthSettings.txt");
		description = "The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH . Alternatively, you can hold this location in memory by specifying a value starting with 'memory://'.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: CallbackURL
		name = "CallbackURL";
		value = info.getProperty("callbackurl", "");
		description = "The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: OAuthVerifier
		name = "OAuthVerifier";
		value = info.getProperty("oauthverifier", "");
		description = "The verifier code returned from the OAuth authorization URL.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: OAuthRefreshToken
		name = "OAuthRefreshToken";
		value = info.getProperty("oauthrefreshtoken", "");
		description = "The OAuth refresh token for the corresponding OAuth access token.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: OAuthExpiresIn
		name = "OAuthExpiresIn";
		value = info.getProperty("oauthexpiresin", "");
		description = "The lifetime in seconds of the OAuth AccessToken.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: OAuthTokenTimestamp
		name = "OAuthTokenTimestamp";
		value = info.getProperty("oauthtokentimestamp", "");
		description = "The Unix epoch timestamp in milliseconds when the current Access Token was created.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: SSLServerCert
		name = "SSLServerCert";
		value = info.getProperty("sslservercert", "");
		description = "The certificate to be accepted from the server when connecting using TLS/SSL.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: FirewallType
		name = "FirewallType";
		value = info.getProperty("firewalltype", "NONE");
		description = "The protocol used by a proxy-based firewall.";
		required = false;
		// Splitting gives four choices, and the default NONE matches the firewalltype default in
		// connect.
		choices = "NONE,TUNNEL,SOCKS4,SOCKS5";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: FirewallServer
		name = "FirewallServer";
		value = info.getProperty("firewallserver", "");
		description = "The name or IP address of a proxy-based firewall.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: FirewallPort
		name = "FirewallPort";
		// The port is reported as text. 0 is the same default connect uses for firewallport, and
		// nothing here parses it as a number.
		value = info.getProperty("firewallport", "0");
		description = "The TCP port for a proxy-based firewall.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: FirewallUser
		name = "FirewallUser";
		value = info.getProperty("firewalluser", "");
		description = "The user name to use to authenticate with a proxy-based firewall.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: FirewallPassword
		name = "FirewallPassword";
		value = info.getProperty("firewallpassword", "");
		description = "A password used to authenticate to a proxy-based firewall.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: ProxyAutoDetect
		name = "ProxyAutoDetect";
		// Boolean-like defaults are plain strings whose spelling differs between properties, such
		// as False here and false for AutoCache. Each is reported exactly as written.
		value = info.getProperty("proxyautodetect", "False");
		description = "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: ProxyServer
		name = "ProxyServer";
		value = info.getProperty("proxyserver", "");
		description = "The hostname or IP address of a proxy to route HTTP traffic through.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: ProxyPort
		name = "ProxyPort";
		// 80 mirrors the proxyport default in connect and stays text; no range check is made on a
		// value that comes from info or the URL.
		value = info.getProperty("proxyport", "80");
		description = "The TCP port the ProxyServer proxy is running on.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: ProxyAuthScheme
		name = "ProxyAuthScheme";
		value = info.getProperty("proxyauthscheme", "BASIC");
		description = "The authentication type to use to authenticate to the ProxyServer proxy.";
		required = false;
		// The choice string splits into six entries: BASIC, DIGEST, NONE, NEGOTIATE, NTLM and
		// PROPRIETARY. The default BASIC is the first of them and matches connect's
		// proxyauthscheme default.
		choices = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: ProxyUser
		name = "ProxyUser";
		value = info.getProperty("proxyuser", "");
		description = "A user name to be used to authenticate to the ProxyServer proxy.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: ProxyPassword
		name = "ProxyPassword";
		value = info.getProperty("proxypassword", "");
		description = "A password to be used to authenticate to the ProxyServer proxy.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: ProxySSLType
		name = "ProxySSLType";
		value = info.getProperty("proxyssltype", "AUTO");
		description = "The SSL type to use when connecting to the ProxyServer proxy.";
		required = false;
		// Four choices are reported, and the default AUTO matches the proxyssltype default in
		// connect.
		choices = "AUTO,ALWAYS,NEVER,TUNNEL";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: ProxyExceptions
		name = "ProxyExceptions";
		value = info.getProperty("proxyexceptions", "");
		description = "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: Logfile
		name = "Logfile";
		value = info.getProperty("logfile", "");
		description = "A filepath which designates the name and location of the log file.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: Verbosity
		name = "Verbosity";
		// The default 1 is the same text connect stores for verbosity when the caller gives none.
		value = info.getProperty("verbosity", "1");
		description = "The verbosity level that determines the amount of detail included in the log file.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: LogModules
		name = "LogModules";
		value = info.getProperty("logmodules", "");
		description = "Core modules to be included in the log file.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: MaxLogFileSize
		name = "MaxLogFileSize";
		// 100MB is kept as text, unit included; nothing here converts it to a byte count.
		value = info.getProperty("maxlogfilesize", "100MB");
		description = "A string specifying the maximum size in bytes for a log file (for example, 10 MB).";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: MaxLogFileCount
		name = "MaxLogFileCount";
		value = info.getProperty("maxlogfilecount", "-1");
		description = "A string specifying the maximum file count of log files.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: Location
		name = "Location";
		// This default extends the CacheLocation default directory with \Schema, and it is the
		// same literal connect uses for location.
		value = info.getProperty("location", "%APPDATA%\\ExampleVendor\\VeevaVault Data Provider\\Schema");
		description = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: BrowsableSchemas
		name = "BrowsableSchemas";
		value = info.getProperty("browsableschemas", "");
		description = "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: Tables
		name = "Tables";
		value = info.getProperty("tables", "");
		description = "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: Views
		name = "Views";
		value = info.getProperty("views", "");
		description = "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: AutoCache
		name = "AutoCache";
		value = info.getProperty("autocache", "false");
		description = "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: CacheDriver
		name = "CacheDriver";
		value = info.getProperty("cachedriver", "");
		description = "The database driver used to cache data.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: CacheConnection
		name = "CacheConnection";
		value = info.getProperty("cacheconnection", "");
		description = "The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: CacheLocation
		name = "CacheLocation";
		// The same directory the Location default builds on, reported as literal text, exactly as
		// connect stores it for cachelocation.
		value = info.getProperty("cachelocation", "%APPDATA%\\ExampleVendor\\VeevaVault Data Provider");
		description = "Specifies the path to the cache when caching to a file.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: CacheTolerance
		name = "CacheTolerance";
		value = info.getProperty("cachetolerance", "600");
		description = "The tolerance for stale data in the cache specified in seconds when using AutoCache .";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: Offline
		name = "Offline";
		value = info.getProperty("offline", "false");
		description = "Use offline mode to get the data from the cache instead of the live source.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: CacheMetadata
		name = "CacheMetadata";
		value = info.getProperty("cachemetadata", "false");
		description = "This property determines whether or not to cache the table metadata to a file store.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: BatchSize
		name = "BatchSize";
		value = info.getProperty("batchsize", "0");
		description = "The maximum size of each batch operation to submit.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: ColumnNamesLocale
		name = "ColumnNamesLocale";
		value = info.getProperty("columnnameslocale", "");
		description = "Configure the language of the column names. Works only on the views that represent Vault Objects.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: ConnectionLifeTime
		name = "ConnectionLifeTime";
		value = info.getProperty("connectionlifetime", "0");
		description = "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: ConnectOnOpen
		name = "ConnectOnOpen";
		value = info.getProperty("connectonopen", "false");
		description = "This property specifies whether to connect to the Veeva Vault when the connection is opened.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: MaxRows
		name = "MaxRows";
		value = info.getProperty("maxrows", "-1");
		description = "Limits the number of rows returned when no aggregation or GROUP BY is used in the query. This takes precedence over LIMIT clauses.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: Other
		name = "Other";
		value = info.getProperty("other", "");
		description = "These hidden properties are used only in specific use cases.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: Pagesize
		name = "Pagesize";
		// The property is spelled Pagesize with a lower-case s, and the lookup key pagesize is its
		// lower-case form. 1000 matches connect's default.
		value = info.getProperty("pagesize", "1000");
		description = "The maximum number of results to return per page from Veeva Vault.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: PoolIdleTimeout
		name = "PoolIdleTimeout";
		value = info.getProperty("poolidletimeout", "60");
		description = "The allowed idle time for a connection before it is closed.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: PoolMaxSize
		name = "PoolMaxSize";
		value = info.getProperty("poolmaxsize", "100");
		description = "The maximum connections in the pool.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: PoolMinSize
		name = "PoolMinSize";
		value = info.getProperty("poolminsize", "1");
		description = "The minimum number of connections in the pool.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: PoolWaitTime
		name = "PoolWaitTime";
		value = info.getProperty("poolwaittime", "60");
		description = "The max seconds to wait for an available connection.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: PseudoColumns
		name = "PseudoColumns";
		value = info.getProperty("pseudocolumns", "");
		description = "This property indicates whether or not to include pseudo columns as columns to the table.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: QueryPassthrough
		name = "QueryPassthrough";
		value = info.getProperty("querypassthrough", "false");
		description = "Whether or not the provider will pass the query to Veeva Vault as-is.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: RTK
		name = "RTK";
		// The reported RTK comes only from info or a URL pair. The static value from setRTK, which
		// connect uses as a fallback, is not consulted here.
		value = info.getProperty("rtk", "");
		description = "The runtime key used for licensing.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: Timeout
		name = "Timeout";
		// 60 is the same timeout default connect uses.
		value = info.getProperty("timeout", "60");
		description = "The value in seconds until the timeout error is thrown, canceling the operation.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: UseConnectionPooling
		name = "UseConnectionPooling";
		value = info.getProperty("useconnectionpooling", "False");
		description = "This property enables connection pooling.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: UseDisplayNames
		name = "UseDisplayNames";
		value = info.getProperty("usedisplaynames", "true");
		description = "If set to false, the provider will use api names for some operations.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: UserDefinedViews
		name = "UserDefinedViews";
		value = info.getProperty("userdefinedviews", "");
		description = "A filepath pointing to the JSON configuration file containing your custom views.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
    	//Property: UseSimpleNames
		name = "UseSimpleNames";
		// This is the last block. A property added after it is reported at the end of the result,
		// and it must also be added to connect's name set and putProperty list to reach the
		// provider.
		value = info.getProperty("usesimplenames", "False");
		description = "Boolean determining if simple names should be used for tables and columns.";
		required = false;
		choices = "";
		
		prop = null;
    	lookup = name.toLowerCase();
		
    	if (props.containsKey(lookup)) {
    		prop = props.get(lookup);
    		prop.description = description;
    		prop.name = name;
    		prop.required = required;
		   	prop.choices = choices.split(",").length == 1 ? null : choices.split(",");
    	} else {
    		prop = new PropertyEntry(name, value, required, description, choices.split(",").length == 1 ? null : choices.split(","));
    	}
    	matches.add(prop);
    	
		
		// The collected entries are converted to DriverPropertyInfo in list order. URL pairs whose
		// names match none of the blocks above never reach matches, so they are left out of the
		// result.
		List<DriverPropertyInfo> finalList = new ArrayList<DriverPropertyInfo>();
		for(int i = 0; i < matches.size(); i++) {
			
			prop = matches.get(i);
			String propName = prop.name;
			// The names User and Password, matched in any case, are returned with one trailing
			// space, so User becomes "User ". Callers matching on names must allow for this; other
			// names pass through unchanged.
			if(propName.equalsIgnoreCase("user")) {
				propName = propName + " ";
			} else if(propName.equalsIgnoreCase("password")) {
				propName = propName + " ";
			}
			
			finalList.add(createPropertyInfo(propName, prop.value, prop.required, prop.description, prop.choices));
		}
		// toArray with a zero-length array allocates an array of exactly the right size, so an
		// empty list would give an empty array.
		return finalList.toArray(new DriverPropertyInfo[0]);
    }
    
    
    /**
     * A mutable holder for one property while the list is built. Its fields are public so the
     * blocks can overwrite name, description, required and choices on entries that came from the
     * URL. As an inner class, each instance keeps a reference to the driver that created it.
     */
    class PropertyEntry {
		public String name;
		public String value;
		public boolean required;
		public String description;
		public String[] choices;
		
		public PropertyEntry(String name, String value, boolean required, String description, String[] choices) {
			this.name = name;
			this.value = value;
			this.required = required;
			this.description = description;
			this.choices = choices;
		}
    }
    

    /**
     * Builds the DriverPropertyInfo entries from the given provider property cursor
     * and returns the complete DriverPropertyInfo array.
     *
     * @return DriverPropertyInfo[]
     */
    private DriverPropertyInfo[] buildPropertyInfos(PropertyCursor cursor) {
        // Each cursor row is read as column 0 the name, 3 the default value, 4 comma-separated
        // choices, 5 the description and 6 the required flag. Rows are taken in cursor order.
        List list = new ArrayList();

        while(cursor.hasNext()) {
            String s = cursor.get(4);

            String[] choices = null;
            // Choices are split only when the text contains a comma: A,B gives two choices, while
            // a single option A or an empty string gives null.
            if (s.indexOf(",") > -1) {
                choices = s.split(",");
            }

            // required is true only for the text true, in any case; any other text, such as yes or
            // 1, gives false.
            DriverPropertyInfo prop = createPropertyInfo(cursor.get(0), cursor.get(3), cursor.get(6).equalsIgnoreCase("true"), cursor.get(5), choices);
            list.add(prop);
        }

        // toArray with a presized array fills and returns that same array, so the cast to
        // DriverPropertyInfo[] holds.
        return (DriverPropertyInfo[])list.toArray(new DriverPropertyInfo[list.size()]);
    }

    /**
     * Copies one setting into the table under name, which is the lower-case lookup key; the key
     * argument is not used for storage. A caller value takes precedence over the default, and the
     * default is stored only when it is not null.
     */
    private static void putProperty(Hashtable table, String key, Properties source, String name, String value) {
        Object o = source.get(name);
        // For names that TextUtil.matches pairs with CustomizedLog, both the default and the
        // string conversion are skipped. The caller's object is stored as it is when present, and
        // nothing is stored when it is absent.
        if (TextUtil.matches("CustomizedLog", name)) {
            if (source.containsKey(name)) {
                table.put(name, o);
            }
        } else if (o instanceof InputStream) {
            table.put(name, o);
        } else if (source.containsKey(name)) {
            // Any other present value is stored as a string, so an Integer 60 becomes 60.
            // containsKey implies o is not null here, because Properties holds no null values.
            table.put(name, o.toString());
        } else if (value != null) {
            // With no caller value the default is stored. A null default leaves the key out
            // entirely, which is what the extra keys rely on.
            table.put(name, value);
        }

    }

    /**
     * Stores a caller value under a key that is already normalised. InputStream objects are kept
     * as they are; anything else becomes its toString. The value must not be null because toString
     * is called on it, and values taken from Properties meet that rule.
     */
    private static void putValue(Hashtable table, String key, Object value) {
        if (value instanceof InputStream) {
            table.put(key, value);
        } else {
            table.put(key, value.toString());
        }

    }

    /**
     * A helper method for creating the DriverPropertyInfo information.
     *
     * @param name The name.
     * @param value The raw text value.
     * @param required Whether or not the property is required.
     * @param description The description.
     * @param choices The available options for property selection.
     * @return DriverPropertyInfo
     */
    private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
        // The public fields of DriverPropertyInfo are filled after construction because its
        // constructor takes only the name and value. choices may be null.
        DriverPropertyInfo propertyInfo = new DriverPropertyInfo(name, value);
        propertyInfo.required = required;
        propertyInfo.description = description;
        propertyInfo.choices = choices;
        return propertyInfo;
    }

    @Override
    public boolean jdbcCompliant() {
        // False tells tools that this driver makes no claim of full JDBC compliance.
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Throws on every call, so code asking for a parent logger has to catch
        // SQLFeatureNotSupportedException. Connection properties are logged through the provider
        // instead.
        throw new SQLFeatureNotSupportedException("Not supported yet.");
    }

    /**
     * Hidden method, for use by other product services.
     *
     * @param product The product calling.
     * @return The product information, keyed by name.
     */
    public static Hashtable getInformation(String product) {
        // Collects product facts from ProductInfo into a new table on each call. The product
        // argument is compared without regard to case and only decides which extra keys appear.
        Hashtable hashTable = new Hashtable();
        hashTable.put("Product", ProductInfo.get("Product"));
        hashTable.put("Version", ProductInfo.get("Version"));
        hashTable.put("Datasource", ProductInfo.get("Datasource"));
        hashTable.put("NodeId", ProductInfo.get("NodeId"));
        hashTable.put("HelpURL", ProductInfo.get("HelpURL"));
        hashTable.put("SKU", ProductInfo.get("SKU"));
        hashTable.put("Location", ProductInfo.get("Location"));
        hashTable.put("Environment", ProductInfo.get("Environment"));
        hashTable.put("EnterpriseHubVersion", ProductInfo.get("EnterpriseHubVersion"));
        hashTable.put("AppCfg", ProductInfo.get("AppCfg"));
        hashTable.put("MarketingCategory", ProductInfo.get("MarketingCategory"));
        hashTable.put("RealDB", ProductInfo.get("RealDB"));
        // For sync, the preferred cache options from the default cache settings are added under
        // the key's string form, along with the two DataSync entries.
        if ("sync".equalsIgnoreCase(product)) {
            hashTable.put(ConfigKey.PreferredCacheOptions.toString(), CacheSettings.DEFAULT.lookup(ConfigKey.PreferredCacheOptions));
            hashTable.put("DataSyncVersion", ProductInfo.get("DataSyncVersion"));
            hashTable.put("DataSyncCategory", ProductInfo.get("DataSyncCategory"));
        }

        // License is included for every product value except cloudhub, enterprisehub and sync, so
        // a null or unknown product still gets it.
        if (!"cloudhub".equalsIgnoreCase(product) && !"enterprisehub".equalsIgnoreCase(product) && !"sync".equalsIgnoreCase(product)) {
            hashTable.put("License", ProductInfo.get("License"));
        }

        return hashTable;
    }

    public static List<String[]> getPropertyInfo(String url, boolean includeHidden) {
        List list = new ArrayList();
        // Unlike the instance method, this one passes url straight to ProviderRegistry.lookup, so
        // the argument is used as a registry key rather than parsed as a JDBC URL.
        PropertyCursor cursor = ProviderRegistry.lookup(url);

        while(cursor.hasNext()) {
            // Rows the cursor reports as not visible are skipped unless includeHidden is true.
            if (includeHidden || cursor.isVisible()) {
                // Each row is copied as an array of 18 strings, columns 0 through 17 in order, so
                // callers can index it the same way as the cursor.
                list.add(new String[]{cursor.get(0), cursor.get(1), cursor.get(2), cursor.get(3), cursor.get(4), cursor.get(5), cursor.get(6), cursor.get(7), cursor.get(8), cursor.get(9), cursor.get(10), cursor.get(11), cursor.get(12), cursor.get(13), cursor.get(14), cursor.get(15), cursor.get(16), cursor.get(17)});
            }
        }

        return list;
    }
}
