package AldaNo;

import java.util.Arrays;

/**
 * Reads values from a byte buffer: a value of a fixed number of bytes, or, asked for with length
 * 0, one whose length comes first as a compressed number (7 bits a byte, high bit: more follow).
 */
class CompressedBufferReader {
    private byte[] buffer = new byte[0];
    private int position;
    private int end;

    public void setBuffer(byte[] data, int offset, int length) {
        buffer = data;
        position = offset;
        end = offset + length;
    }

    public byte[] readValue(int length) throws CompressionError {
        int n = length == 0 ? readCompressedNumber() : length;
        if (n < 0 || position + n > end) {
            throw new CompressionError(601, "Not enough data for the value.");
        }
        byte[] value = Arrays.copyOfRange(buffer, position, position + n);
        position += n;
        return value;
    }

    /** The value as a big-endian unsigned number. */
    public int toInt(byte[] value) {
        int n = 0;
        for (int i = 0; i < value.length; i++) {
            n = (n << 8) | (value[i] & 0xFF);
        }
        return n;
    }

    private int readCompressedNumber() throws CompressionError {
        int n = 0;
        for (int i = 0; i < 5 && position < end; i++) {
            int b = buffer[position++] & 0xFF;
            n = (n << 7) | (b & 0x7F);
            if ((b & 0x80) == 0) {
                return n;
            }
        }
        throw new CompressionError(601, "Invalid value length.");
    }
}
