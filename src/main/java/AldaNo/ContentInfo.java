package AldaNo;

/**
 * A PKCS#7 ContentInfo: signed data (1.2.840.113549.1.7.2) is read into a SignedData, other
 * content types as ContentInfoParser reads them.
 */
class ContentInfo extends ContentInfoParser {
    static final String SIGNED_DATA = "1.2.840.113549.1.7.2";

    @Override
    protected int parseContent(byte[] stream, int offset) throws CompressionError {
        int next = contentType.parse(stream, offset);
        if (!contentType.parsed || !SIGNED_DATA.equals(contentType.value)) {
            return super.parseContent(stream, offset);
        }
        next = content.decode(stream, next, new SignedData());
        return content.parsed ? completeParse(stream, next) : next;
    }
}
