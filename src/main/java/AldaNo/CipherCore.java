package AldaNo;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;

/**
 * The cipher or the digest a packet runs its data through: a JCE Cipher set up for one direction,
 * or a MessageDigest. Failures come as the unchecked CryptoError.
 */
final class CipherCore {
    private final Cipher cipher;
    private final MessageDigest digest;
    private final boolean decrypting;

    CipherCore(Cipher cipher, MessageDigest digest, boolean decrypting) {
        this.cipher = cipher;
        this.digest = digest;
        this.decrypting = decrypting;
    }

    /** Encrypts len bytes; the last call finishes the cipher, which then starts over from its IV. */
    public byte[] encrypt(byte[] input, int offset, int len, boolean last) {
        return run(input, offset, len, last, false);
    }

    /** Decrypts len bytes; the last call finishes the cipher, which then starts over from its IV. */
    public byte[] decrypt(byte[] input, int offset, int len, boolean last) {
        return run(input, offset, len, last, true);
    }

    private byte[] run(byte[] input, int offset, int len, boolean last, boolean decrypt) {
        if (cipher == null || decrypt != decrypting) {
            throw new CryptoError(decrypt ? "This engine does not decrypt." : "This engine does not encrypt.");
        }
        try {
            byte[] out = last ? cipher.doFinal(input, offset, len) : cipher.update(input, offset, len);
            return out == null ? new byte[0] : out;
        } catch (GeneralSecurityException e) {
            throw new CryptoError(CompressionError.messageOf(e), e);
        }
    }

    public void update(byte[] data, int offset, int len) {
        if (digest == null) {
            throw new CryptoError("This engine has no digest.");
        }
        digest.update(data, offset, len);
    }

    /** The digest of everything updated so far; the digest then starts over. */
    public byte[] digest() {
        if (digest == null) {
            throw new CryptoError("This engine has no digest.");
        }
        return digest.digest();
    }
}
