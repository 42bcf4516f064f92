package AldaNo;

/** Credentials from an SSL setting alone, with no user. */
class SslOnlyConfig extends SecurityConfig {

    private final SslConfig ssl;

    public SslOnlyConfig(SslConfig ssl) {
        super(null, null, null, false);
        this.ssl = ssl;
    }

    public SslConfig getSslConfig() {
        return ssl;
    }
}
