package AldaNo;

/**
 * The credentials a connection authenticates with; ConfigBuilder copies one with a new domain or
 * SSL setting. The user, domain and password are kept here for the kinds that carry them.
 */
abstract class SecurityConfig {

    protected final String user;
    protected final String domain;
    protected final String password;
    /** Whether the domain is a local (machine) one rather than a network domain. */
    protected final boolean local;

    protected SecurityConfig(String user, String domain, String password, boolean local) {
        this.user = user;
        this.domain = domain;
        this.password = password;
        this.local = local;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public boolean hasDomain() {
        return domain != null && domain.length() > 0;
    }
}
