package AldaNo;

/**
 * The licence check. No key is installed by this build and every key offered is refused: the
 * check stays in force.
 */
public final class LicenseChecker {

    /** The code check returns for a key it refuses. */
    public static final int REFUSED = 1;

    private LicenseChecker() {
    }

    /**
     * Returns the key installed for the product, or null when none is, with the check's code in
     * status[0]. This build installs none (installs are refused), so the code is REFUSED.
     */
    public static String check(int product, Class caller, int[] status) {
        status[0] = REFUSED;
        return null;
    }

    /** Checks an offered key: 0 would accept it; every key is refused. */
    public static int check(int product, Class caller, String key) {
        return REFUSED;
    }
}
