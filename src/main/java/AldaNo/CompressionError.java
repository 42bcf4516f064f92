package AldaNo;

/**
 * The checked error of the transfer, packet and certificate fragments: a numeric code and a
 * message, optionally with the exception that caused it.
 */
public class CompressionError extends Exception {

    private final int code;

    /** An error with code 0, the general one. */
    public CompressionError(String message) {
        this(0, message);
    }

    public CompressionError(int code, String message) {
        super(message);
        this.code = code;
    }

    public CompressionError(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The message of an exception, or its class name when it has none. */
    public static String messageOf(Throwable ex) {
        String message = ex.getMessage();
        return message == null ? ex.getClass().getName() : message;
    }
}
