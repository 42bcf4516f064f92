package AldaNo;

/** Something that holds a byte buffer its engine fills: ByteStream over its CompressionEngine. */
interface Bufferable {

    byte[] getBytes();

    void flush();
}
