/*
 * Makes ConnectorExceptions from a code and a message, filling MessageFormat arguments when they
 * are given.
 */
package AldaNo;

import java.text.MessageFormat;

/** Builds the engine's errors; messages may be MessageFormat patterns ({0}, {1}, ...). */
public class ErrorBuilder {

    public static ConnectorException create(String code, String message) {
        return new ConnectorException(code, message);
    }

    public static ConnectorException create(String code, String pattern, String[] args) {
        return formatted(code, pattern, args);
    }

    public static ConnectorException formatted(String code, String pattern, String[] args) {
        // Apostrophes are doubled so MessageFormat keeps them as text: "can't open {0}" with
        // {"a.txt"} gives "can't open a.txt", where a lone quote would stop {0} being filled.
        return new ConnectorException(code, MessageFormat.format(pattern.replace("'", "''"), (Object[]) args));
    }
}
