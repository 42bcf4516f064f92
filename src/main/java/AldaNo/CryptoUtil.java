package AldaNo;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ciphers, digests and byte helpers of the OpenPGP-style packets. Algorithms are the OpenPGP ids:
 * symmetric 2 TripleDES, 4 Blowfish, 7/8/9 AES-128/192/256; hash 1 MD5, 2 SHA-1, 8 SHA-256,
 * 9 SHA-384, 10 SHA-512, 11 SHA-224.
 */
final class CryptoUtil {
    private static String cipherName(int algorithm) {
        switch (algorithm) {
            case 2: return "DESede";
            case 4: return "Blowfish";
            case 7: case 8: case 9: return "AES";
            default: throw new CryptoError("Unsupported symmetric algorithm " + algorithm + ".");
        }
    }

    static int getBlockSizeBits(int algorithm) {
        return "AES".equals(cipherName(algorithm)) ? 128 : 64;
    }

    /** A cipher for one direction; mode and padding are BlockCipher's codes (4 CFB, 1 none). */
    static CryptoEngine createCipher(int algorithm, byte[] key, byte[] iv, boolean decrypt, int mode, int padding) {
        String name = cipherName(algorithm);
        try {
            Cipher cipher = Cipher.getInstance(BlockCipher.transformation(name, mode, padding));
            int op = decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
            if (mode == 0) {
                cipher.init(op, new SecretKeySpec(key, name));
            } else {
                cipher.init(op, new SecretKeySpec(key, name), new IvParameterSpec(iv));
            }
            return new CryptoEngine(new CipherCore(cipher, null, decrypt));
        } catch (GeneralSecurityException e) {
            throw new CryptoError(CompressionError.messageOf(e), e);
        }
    }

    static CryptoEngine createDigest(int algorithm) {
        String name;
        switch (algorithm) {
            case 1: name = "MD5"; break;
            case 2: name = "SHA-1"; break;
            case 8: name = "SHA-256"; break;
            case 9: name = "SHA-384"; break;
            case 10: name = "SHA-512"; break;
            case 11: name = "SHA-224"; break;
            default: throw new CryptoError("Unsupported hash algorithm " + algorithm + ".");
        }
        try {
            return new CryptoEngine(new CipherCore(null, MessageDigest.getInstance(name), false));
        } catch (GeneralSecurityException e) {
            throw new CryptoError(CompressionError.messageOf(e), e);
        }
    }

    /** Hashes the first len bytes of data. */
    static void updateDigest(CryptoEngine digest, byte[] data, int len) {
        digest.update(data, 0, len);
    }

    /** Hashes the trailer (the integrity block's header bytes) as updateDigest does data. */
    static void updateDigestTrailer(CryptoEngine digest, byte[] data, int len) {
        updateDigest(digest, data, len);
    }

    /** Appends the digest value to out. */
    static void finishDigest(CryptoEngine digest, DataBuffer out) {
        out.append(digest.digest());
    }

    static void copy(byte[] src, int srcOffset, byte[] dst, int dstOffset, int len) {
        System.arraycopy(src, srcOffset, dst, dstOffset, len);
    }

    static int min(int a, int b) {
        return Math.min(a, b);
    }

    static void appendRandomBytes(DataBuffer buffer, int count) {
        buffer.append(RandomUtil.nextBytes(count));
    }

    static String getErrorMessage(int code) {
        switch (code) {
            case 108: return "Unsupported packet version.";
            case 113: return "The packet has no data to write.";
            case 123: return "The decrypted data was modified.";
            case 130: return "Cannot decrypt the data: the key or the data is invalid.";
            default: return "Crypto error " + code + ".";
        }
    }

    /** Appends a hex dump of the first len bytes, 16 to a line. */
    static void appendDump(byte[] data, int len, DataBuffer text) {
        for (int i = 0; i < len; i++) {
            text.append(i % 16 == 0 ? "\r\n\t\t" : " ");
            text.append(String.format("%02X", data[i] & 0xFF));
        }
    }
}
