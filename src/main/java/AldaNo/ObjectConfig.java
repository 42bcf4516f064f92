package AldaNo;

/**
 * The configuration a query runs with: a table description (attributes and columns) as the
 * request step and VaultQuery read it.
 */
public class ObjectConfig extends TableMetadata {

    public ObjectConfig() {
    }

    public ObjectConfig(String name) {
        super(name);
    }

    /** The configuration of a table description; a description that already is one is kept. */
    public static ObjectConfig of(TableMetadata metadata) {
        if (metadata instanceof ObjectConfig)
            return (ObjectConfig) metadata;
        ObjectConfig c = new ObjectConfig(metadata.getName());
        c.copyFrom(metadata);
        return c;
    }
}
