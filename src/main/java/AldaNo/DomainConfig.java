package AldaNo;

/** Credentials of a domain taken from a key store. */
class DomainConfig extends SecurityConfig {

    private final KeyStoreConfig store;

    public DomainConfig(String domain, KeyStoreConfig store) {
        super(null, domain, null, false);
        this.store = store;
    }

    public KeyStoreConfig getStore() {
        return store;
    }
}
