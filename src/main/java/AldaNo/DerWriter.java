package AldaNo;

import java.io.ByteArrayOutputStream;

/**
 * Builds DER: raw bytes, tag-length-value elements, and wrapping all written so far in one tag.
 */
class DerWriter extends ByteArrayOutputStream {

    @Override
    public void write(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    public void writeElement(int tag, byte[] content) {
        write(tag);
        writeLength(content.length);
        write(content);
    }

    /** Makes what was written the content of one element with the tag. */
    public void wrap(int tag) {
        byte[] content = toByteArray();
        reset();
        writeElement(tag, content);
    }

    private void writeLength(int n) {
        if (n < 128) {
            write(n);
            return;
        }
        int bytes = n > 0xFFFFFF ? 4 : n > 0xFFFF ? 3 : n > 0xFF ? 2 : 1;
        write(0x80 | bytes);
        for (int i = bytes - 1; i >= 0; i--) {
            write(n >>> (8 * i));
        }
    }
}
