package AldaNo;

/** Keys of the driver's cache settings. */
public enum ConfigKey {
    PreferredCacheOptions
}
