package AldaNo;

/** An SSL setting with a user, optionally in a domain. */
class SslUserConfig extends SecurityConfig {

    private final SslConfig ssl;

    public SslUserConfig(SslConfig ssl, String user, String domain, String password, boolean local) {
        super(user, domain, password, local);
        this.ssl = ssl;
    }

    public SslUserConfig(SslConfig ssl, String user) {
        this(ssl, user, null, null, false);
    }

    public SslConfig getSslConfig() {
        return ssl;
    }
}
