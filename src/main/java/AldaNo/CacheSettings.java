package AldaNo;

import java.util.Hashtable;

/**
 * Cache settings by key. DEFAULT holds the cache options the driver's own property defaults give.
 */
public class CacheSettings {

    public static final CacheSettings DEFAULT = new CacheSettings();

    private final Hashtable<ConfigKey, String> values = new Hashtable<ConfigKey, String>();

    private CacheSettings() {
        values.put(ConfigKey.PreferredCacheOptions, "AutoCache=false;CacheMetadata=false;CacheTolerance=600");
    }

    public String lookup(ConfigKey key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
