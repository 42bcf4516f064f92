package AldaNo;

/**
 * The checked error of the cipher and digest classes.
 */
public class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(Throwable cause) {
        super(CompressionError.messageOf(cause), cause);
    }
}
