package AldaNo;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;

/**
 * Byte and text conversions for the certificate importer (text is UTF-8; Base64 may hold line
 * breaks).
 */
final class ByteUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    static String toText(byte[] data) {
        return new String(data, UTF8);
    }

    static byte[] toBytes(String text) {
        return text.getBytes(UTF8);
    }

    /** len bytes of data from offset. */
    static byte[] copyRange(byte[] data, int offset, int len) {
        return Arrays.copyOfRange(data, offset, offset + len);
    }

    static byte[] decodeBase64Bytes(byte[] data) {
        return Base64.getMimeDecoder().decode(data);
    }

    static byte[] decodeBase64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    /** Whether the data is printable ASCII text (tabs and line breaks allowed). */
    static boolean isText(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            if ((b < 0x20 || b > 0x7E) && b != '\t' && b != '\r' && b != '\n') {
                return false;
            }
        }
        return true;
    }

    /** Names match when equal apart from case and surrounding spaces. */
    static boolean namesMatch(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    /** Equal contents; a missing array equals nothing. */
    static boolean bytesEqual(byte[] a, byte[] b) {
        return a != null && b != null && Arrays.equals(a, b);
    }
}
