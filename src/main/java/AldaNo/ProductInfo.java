package AldaNo;

import java.net.InetAddress;
import java.security.CodeSource;
import java.util.Hashtable;

/**
 * Facts about the driver product and where it runs, by name. Names without a fact give "".
 */
public final class ProductInfo {

    private static Hashtable<String, String> facts;

    private ProductInfo() {
    }

    public static String get(String name) {
        String value = context().get(name);
        return value == null ? "" : value;
    }

    /** All the facts, as the context value formatting and logging are given. */
    public static synchronized Hashtable<String, String> context() {
        if (facts == null) {
            facts = new Hashtable<String, String>();
            facts.put("Product", "Veeva Vault JDBC Driver");
            facts.put("Version", "23.0");
            facts.put("Datasource", "VeevaVault");
            facts.put("RealDB", "VeevaVault");
            facts.put("Environment", "Java " + System.getProperty("java.version"));
            facts.put("NodeId", hostName());
            facts.put("Location", location());
            // The licence checks refuse every key, so none is ever installed.
            facts.put("License", "No licence installed.");
        }
        return facts;
    }

    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "";
        }
    }

    private static String location() {
        CodeSource source = ProductInfo.class.getProtectionDomain().getCodeSource();
        return source == null ? "" : source.getLocation().toString();
    }
}
