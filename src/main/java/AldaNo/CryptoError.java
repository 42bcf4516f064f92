package AldaNo;

/**
 * The unchecked error of the packet ciphers and digests (CryptoUtil, CipherCore), so packet code
 * may catch it where it wants and let it pass elsewhere.
 */
public class CryptoError extends RuntimeException {

    public CryptoError(String message) {
        super(message);
    }

    public CryptoError(String message, Throwable cause) {
        super(message, cause);
    }
}
