package AldaNo;

/** java.sql.Types codes by name. */
final class TypeCodes {

    private TypeCodes() {
    }

    /**
     * The code of a type name such as "DATE" (any case) or of a number; an unknown name throws
     * IllegalArgumentException.
     */
    public static int parse(String name) {
        String s = name.trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // not a number: look the name up among the java.sql.Types constants
        }
        try {
            return java.sql.Types.class.getField(s.toUpperCase()).getInt(null);
        } catch (Exception e) {
            throw new IllegalArgumentException("Unknown type: " + s);
        }
    }
}
