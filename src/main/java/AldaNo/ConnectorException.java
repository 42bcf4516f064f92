package AldaNo;

/**
 * The engine's checked error: a code (an HTTP-like status such as "500", or the name of the
 * operation that failed, such as "rsb:iterator") and a message.
 */
public class ConnectorException extends Exception {

    private final String code;

    public ConnectorException(String code, String message) {
        super(message);
        this.code = code;
    }

    public ConnectorException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The error this one wraps, if any. */
    public Throwable getDetail() {
        return getCause();
    }
}
