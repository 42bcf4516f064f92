package AldaNo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File, name and digest helpers for the certificate stores.
 */
final class SecurityUtil {
    static byte[] readFile(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }

    /** A distinguished name without spaces around its separators, ';' read as ','. */
    static String normalizeName(String name) {
        if (name == null) {
            return "";
        }
        return name.trim().replaceAll("\\s*([,;=+])\\s*", "$1").replace(';', ',');
    }

    /**
     * Certificate bytes from binary DER, PEM or bare Base64 data; null for no data. Text that is
     * not Base64 is returned as given.
     */
    static byte[] decodeCertificate(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        if (!ByteUtil.isText(data)) {
            return data;
        }
        String text = ByteUtil.toText(data).trim();
        int begin = text.indexOf("-----BEGIN");
        if (begin >= 0) {
            // The body lies between the end of the BEGIN line's dashes and the END line.
            int start = text.indexOf("-----", begin + 10);
            int end = text.indexOf("-----END", begin + 10);
            if (start < 0 || end < start) {
                return data;
            }
            text = text.substring(start + 5, end);
        }
        try {
            return ByteUtil.decodeBase64(text);
        } catch (IllegalArgumentException notBase64) {
            return data;
        }
    }

    /** The upper-case hex digest of data; names like SHA1 and SHA256 are accepted. */
    static String digest(String algorithm, byte[] data) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance(MessageHasher.jdkName(algorithm)).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Unsupported hash algorithm: " + algorithm, e);
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            hex.append(Character.toUpperCase(Character.forDigit((hash[i] >> 4) & 0xF, 16)));
            hex.append(Character.toUpperCase(Character.forDigit(hash[i] & 0xF, 16)));
        }
        return hex.toString();
    }
}
