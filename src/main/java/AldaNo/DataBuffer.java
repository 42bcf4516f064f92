package AldaNo;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A growable byte buffer; it also serves as a text buffer (text goes in and comes out as UTF-8).
 */
public class DataBuffer {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private byte[] data = new byte[64];
    private int length;

    public int length() {
        return length;
    }

    /** A copy of the bytes held. */
    public byte[] getBytes() {
        return Arrays.copyOf(data, length);
    }

    public void setBytes(byte[] bytes) {
        setBytes(bytes, bytes.length);
    }

    /** Replaces the content with the first len bytes. */
    public void setBytes(byte[] bytes, int len) {
        length = 0;
        append(bytes, len);
    }

    public void append(byte[] bytes) {
        append(bytes, bytes.length);
    }

    public void append(byte[] bytes, int len) {
        ensure(length + len);
        System.arraycopy(bytes, 0, data, length, len);
        length += len;
    }

    public void append(DataBuffer other) {
        append(other.data, other.length);
    }

    /** Appends text as UTF-8. */
    public void append(String text) {
        append(text.getBytes(UTF8));
    }

    /** Appends a number as decimal text. */
    public void append(int number) {
        append(String.valueOf(number));
    }

    /** The byte at index, 0 to 255. */
    public int byteAt(int index) {
        check(index);
        return data[index] & 0xFF;
    }

    public void setByteAt(int index, int value) {
        check(index);
        data[index] = (byte) value;
    }

    public void removeFirst(int count) {
        int n = Math.min(Math.max(count, 0), length);
        System.arraycopy(data, n, data, 0, length - n);
        length -= n;
    }

    public void clear() {
        length = 0;
    }

    /** A copy of the bytes from start to the end. */
    public byte[] copyFrom(int start) {
        return Arrays.copyOfRange(data, start, length);
    }

    /** Cuts the content to len bytes, or pads it with zeros. */
    public void setLength(int len) {
        ensure(len);
        if (len > length) {
            Arrays.fill(data, length, len, (byte) 0);
        }
        length = len;
    }

    public void setText(String text) {
        clear();
        append(text);
    }

    public String asString() {
        return new String(data, 0, length, UTF8);
    }

    public String getString() {
        return asString();
    }

    private void check(int index) {
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException("Index " + index + ", length " + length);
        }
    }

    private void ensure(int capacity) {
        if (capacity > data.length) {
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }
}
