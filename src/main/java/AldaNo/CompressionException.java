package AldaNo;

/**
 * Unchecked wrapper of a CompressionError, so wrapper classes need no throws clause.
 */
public class CompressionException extends RuntimeException {

    public CompressionException(CompressionError cause) {
        super(cause.getMessage(), cause);
    }

    public CompressionError getError() {
        return (CompressionError) getCause();
    }
}
