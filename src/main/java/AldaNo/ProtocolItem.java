package AldaNo;

import java.util.Arrays;

/**
 * Base of the protocol items: a one-byte type and the body length (2 bytes, or 4 when wide) ahead
 * of the body. An item read from bytes decodes its body on first use.
 */
abstract class ProtocolItem {
    private int type;
    private boolean wide;
    private byte[] data = new byte[0];
    private int position;
    private int end;
    private boolean decoded = true;
    /** The text toString builds; subclasses append to it. */
    protected final Text text = new Text();

    /** A text builder whose text comes out of build. */
    protected static final class Text {
        private final StringBuilder builder = new StringBuilder();

        Text append(Object value) {
            builder.append(value);
            return this;
        }

        void clear() {
            builder.setLength(0);
        }

        String build() {
            return builder.toString();
        }
    }

    /** Sets the item type and whether its length takes 4 bytes instead of 2. */
    protected void init(int itemType, boolean wideLength) {
        type = itemType;
        wide = wideLength;
    }

    public int getType() {
        return type;
    }

    protected abstract void encodeBody(DataBuffer out) throws CompressionError;

    protected abstract void decodeBody() throws CompressionError;

    /** Writes the item: type, body length, body. */
    public void encode(DataBuffer out) throws CompressionError {
        ensureDecoded();
        DataBuffer body = new DataBuffer();
        encodeBody(body);
        if (!wide && body.length() > 0xFFFF) {
            throw new CompressionError(110, "The item is too long.");
        }
        writeInt(out, type, 1);
        writeInt(out, body.length(), wide ? 4 : 2);
        out.append(body);
    }

    /** Reads the item at offset; its body is decoded on first use. Returns the offset after it. */
    public int decode(byte[] source, int offset) throws CompressionError {
        data = source;
        position = offset;
        end = source.length;
        int found = readInt(1);
        if (found != type) {
            throw new CompressionError(110, "Expected item type " + type + ", found " + found + ".");
        }
        int len = readInt(wide ? 4 : 2);
        if (len < 0 || position + len > source.length) {
            throw new CompressionError(110, "The item is truncated.");
        }
        end = position + len;
        decoded = false;
        return end;
    }

    /** Decodes the body once; a decode error comes as CompressionException. */
    protected void ensureDecoded() {
        if (!decoded) {
            decoded = true;
            try {
                decodeBody();
            } catch (CompressionError e) {
                throw new CompressionException(e);
            }
        }
    }

    /** Writes value as n big-endian bytes. */
    protected void writeInt(DataBuffer out, int value, int n) {
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = (byte) (value >>> (8 * (n - 1 - i)));
        }
        out.append(bytes);
    }

    /** Writes the text as UTF-8, without a length. */
    protected void writeString(DataBuffer out, String value) {
        out.append(value);
    }

    /** Reads n big-endian bytes of the body. */
    protected int readInt(int n) throws CompressionError {
        need(n);
        int value = 0;
        for (int i = 0; i < n; i++) {
            value = (value << 8) | (data[position++] & 0xFF);
        }
        return value;
    }

    /** Appends n body bytes to out. */
    protected void readInto(DataBuffer out, int n) throws CompressionError {
        need(n);
        out.append(Arrays.copyOfRange(data, position, position + n));
        position += n;
    }

    private void need(int n) throws CompressionError {
        if (n < 0 || position + n > end) {
            throw new CompressionError(110, "The item is truncated.");
        }
    }

    @Override
    public String toString() {
        text.clear();
        text.append("Item type: ").append(type);
        return text.build();
    }
}
