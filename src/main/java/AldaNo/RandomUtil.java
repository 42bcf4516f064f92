package AldaNo;

import java.security.SecureRandom;

/**
 * Random bytes for keys, IVs and packet prefixes, from one shared SecureRandom.
 */
final class RandomUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    static byte[] nextBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /** Key material of count bytes. */
    static byte[] nextKeyBytes(int count) {
        return nextBytes(count);
    }
}
