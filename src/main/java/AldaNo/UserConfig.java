package AldaNo;

/** User name and password credentials, optionally in a domain, with an authentication mode. */
class UserConfig extends SecurityConfig {

    private final int mode;

    public UserConfig(String user, String domain, String password, boolean local, int mode) {
        super(user, domain, password, local);
        this.mode = mode;
    }

    /** Credentials with no domain. */
    public UserConfig(String user, String password, int mode) {
        this(user, null, password, false, mode);
    }

    public int getMode() {
        return mode;
    }
}
