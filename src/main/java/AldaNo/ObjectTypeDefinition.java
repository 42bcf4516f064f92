package AldaNo;

/**
 * One table found by VaultCrawler (a built-in type or a crawled Vault object): its name, its
 * other:... properties, the Vault name it reads and the credentials it was described with.
 */
public class ObjectTypeDefinition extends ObjectConfig {

    private String sourceName;
    private String username;
    private String password;

    public ObjectTypeDefinition(String name) {
        super(name);
    }

    public void setProperty(String property, String value) {
        set(property, value);
    }

    /** The Vault name of the object (e.g. product__v); the table name may differ. */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceName() {
        return TextUtil.coalesce(sourceName, get("other:internalname"));
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** Kept apart from the properties, so it never shows among the table's attributes. */
    public void setPassword(String password) {
        this.password = password;
    }
}
