package AldaNo;

/**
 * Base of the DER elements. parse reads the element at an offset and sets parsed when it was whole;
 * a missing or malformed element leaves parsed false and the offset where it stood.
 */
abstract class Asn1Element {
    /** The tag this element is read and written with. */
    protected int tag;
    /** Whether the last parse read a whole element. */
    boolean parsed;
    /** An optional element (tagged content, a collection) marked not present is not written. */
    protected boolean present = true;
    /** Where the element being parsed starts and where its content ends. */
    protected int start;
    protected int contentEnd;

    public void setPresent(boolean isPresent) {
        present = isPresent;
    }

    public int parse(byte[] stream) throws CompressionError {
        return parse(stream, 0);
    }

    public int parse(byte[] stream, int offset) throws CompressionError {
        int content = open(stream, offset);
        return content < 0 ? offset : parseContent(stream, content);
    }

    /** Reads the content from offset; ends with completeParse. */
    protected abstract int parseContent(byte[] stream, int offset) throws CompressionError;

    /** Marks the element read when the content did not overrun; returns the offset after it. */
    protected int completeParse(byte[] stream, int offset) {
        if (offset > contentEnd || contentEnd > stream.length) {
            return offset;
        }
        parsed = true;
        return contentEnd;
    }

    /** Checks the tag and reads the length at offset; returns the content offset, or -1. */
    protected int open(byte[] stream, int offset) {
        parsed = false;
        if (offset < 0 || offset >= stream.length || (stream[offset] & 0xFF) != tag) {
            return -1;
        }
        int[] header = readHeader(stream, offset);
        if (header == null) {
            return -1;
        }
        start = offset;
        contentEnd = header[1];
        return header[0];
    }

    public abstract void encode(DerWriter out) throws CompressionError;

    public void encodeTo(DerWriter out) throws CompressionError {
        encode(out);
    }

    /** The content start and end of the element at offset, or null when malformed. */
    static int[] readHeader(byte[] stream, int offset) {
        if (offset + 2 > stream.length) {
            return null;
        }
        int len = stream[offset + 1] & 0xFF;
        int pos = offset + 2;
        if (len == 0x80 || len > 0x84) {
            // DER has no indefinite length; more than 4 length bytes cannot fit an array.
            return null;
        }
        if (len > 0x80) {
            int count = len & 0x7F;
            if (pos + count > stream.length) {
                return null;
            }
            len = 0;
            for (int i = 0; i < count; i++) {
                len = (len << 8) | (stream[pos++] & 0xFF);
            }
        }
        if (len < 0 || pos + len > stream.length) {
            return null;
        }
        return new int[] { pos, pos + len };
    }

    /** The offset after the element at offset, or -1 when malformed. */
    static int skip(byte[] stream, int offset) {
        int[] header = readHeader(stream, offset);
        return header == null ? -1 : header[1];
    }
}
