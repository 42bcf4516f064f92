package AldaNo;

/** The key store a DomainConfig authenticates from. */
class KeyStoreConfig {
}
