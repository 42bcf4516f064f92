package AldaNo;

/**
 * The language the driver's messages are given in, set once when the driver class loads.
 */
public final class LocaleSetup {

    private static String language = "en";

    private LocaleSetup() {
    }

    public static void apply(String lang) {
        language = lang;
    }

    public static String language() {
        return language;
    }
}
