package AldaNo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Computes a digest of its input with the JDK's MessageDigest. The hash is Base64 text unless
 * encoding is turned off.
 */
class MessageHasher {
    private String algorithm = "SHA-256";
    private byte[] input = new byte[0];
    private byte[] hash;
    private boolean encodeOutput = true;

    /** SHA1, SHA256, ... as the JDK names them (SHA-1, SHA-256); other names pass unchanged. */
    static String jdkName(String name) {
        String upper = name.trim().toUpperCase();
        if (upper.startsWith("SHA") && upper.length() > 3 && upper.substring(3).matches("\\d+")) {
            return "SHA-" + upper.substring(3);
        }
        return upper;
    }

    public void setEncodeOutput(boolean encode) {
        encodeOutput = encode;
    }

    public void setAlgorithm(String name) {
        algorithm = name;
    }

    public void setInput(byte[] data) {
        input = data;
    }

    public void compute() throws CryptoException {
        try {
            byte[] raw = MessageDigest.getInstance(jdkName(algorithm)).digest(input);
            hash = encodeOutput ? Base64.getEncoder().encode(raw) : raw;
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("Unsupported hash algorithm: " + algorithm);
        }
    }

    public byte[] getHash() {
        return hash;
    }
}
