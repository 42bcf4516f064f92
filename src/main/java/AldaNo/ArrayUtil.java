package AldaNo;

/**
 * Byte array searches for the certificate importer.
 */
final class ArrayUtil {
    /** Whether len bytes of a at aOff equal those of b at bOff; false when either runs short. */
    static boolean regionMatches(byte[] a, int aOff, byte[] b, int bOff, int len) {
        if (aOff < 0 || bOff < 0 || aOff + len > a.length || bOff + len > b.length) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (a[aOff + i] != b[bOff + i]) {
                return false;
            }
        }
        return true;
    }

    /** The first index of pattern in data, or -1. */
    static int indexOf(byte[] data, byte[] pattern) {
        for (int i = 0; i + pattern.length <= data.length; i++) {
            if (regionMatches(data, i, pattern, 0, pattern.length)) {
                return i;
            }
        }
        return -1;
    }
}
