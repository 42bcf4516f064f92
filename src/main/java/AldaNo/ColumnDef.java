package AldaNo;

/**
 * A column as a request step sees it: a name and its attributes (other:internalname,
 * other:queryable, ...), read with getProperty or getAttribute.
 */
public class ColumnDef {

    protected final String name;
    protected final DataItem attributes = new DataItem();

    public ColumnDef(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getProperty(String attribute) {
        return attributes.get(attribute);
    }

    public String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public void setAttribute(String attribute, String value) {
        attributes.set(attribute, value);
    }

    public DataItem getAttributes() {
        return attributes;
    }
}
