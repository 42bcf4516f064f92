package AldaNo;

import java.util.Enumeration;
import java.util.Hashtable;

/** The settings of a field filter (names match in any case) and its metadata provider. */
class FilterConfig {

    private final Hashtable<String, String> settings = new Hashtable<String, String>();
    private final MetadataProvider metadata;

    public FilterConfig(Hashtable<String, String> values, MetadataProvider metadata) {
        this.metadata = metadata;
        if (values != null) {
            for (Enumeration<String> e = values.keys(); e.hasMoreElements();) {
                String name = e.nextElement();
                settings.put(name.toLowerCase(), values.get(name));
            }
        }
    }

    public MetadataProvider getMetadata() {
        return metadata;
    }

    /** The setting, or null when it is not set. */
    public String getString(String name) {
        return settings.get(name.toLowerCase());
    }

    /** "true"/"false" in any case; anything else gives the default. */
    public boolean getBoolean(String name, boolean defaultValue) {
        String value = getString(name);
        if (value == null)
            return defaultValue;
        value = value.trim();
        return value.equalsIgnoreCase("true") ? true : value.equalsIgnoreCase("false") ? false : defaultValue;
    }
}
