package AldaNo;

import java.util.Arrays;

/**
 * Small string and array helpers of the cipher factories.
 */
final class CommonUtil {
    /** The text from index from on; empty when the text is shorter. */
    static String substringFrom(String text, int from) {
        return from >= text.length() ? "" : text.substring(from);
    }

    /** count bytes of src, starting at offset. */
    static byte[] copyOfRange(byte[] src, int offset, int count) {
        return Arrays.copyOfRange(src, offset, offset + count);
    }
}
