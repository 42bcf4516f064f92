package AldaNo;

/**
 * A byte buffer that is compared with other bytes, such as a computed digest.
 */
public class ByteSequence extends DataBuffer {

    /** Whether the content equals the first len bytes of other. */
    public boolean contentEquals(byte[] other, int len) {
        if (len != length() || other.length < len) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (byteAt(i) != (other[i] & 0xFF)) {
                return false;
            }
        }
        return true;
    }
}
