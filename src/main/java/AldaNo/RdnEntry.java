package AldaNo;

import java.nio.charset.Charset;

/**
 * One attribute of a relative distinguished name: SEQUENCE { type OID, value string }.
 */
class RdnEntry extends Asn1Structure {
    ObjectIdentifier type = new ObjectIdentifier();
    /** The string type of the value; UTF8String unless read otherwise. */
    int valueTag = 0x0C;
    String value = "";

    /** BMPString is UTF-16; the other string types are read as UTF-8 (ASCII included). */
    private Charset charset() {
        return Charset.forName(valueTag == 0x1E ? "UTF-16BE" : "UTF-8");
    }

    @Override
    protected int parseContent(byte[] stream, int offset) throws CompressionError {
        int next = type.parse(stream, offset);
        if (!type.parsed) {
            return next;
        }
        int[] header = readHeader(stream, next);
        if (header == null || header[1] > contentEnd) {
            return next;
        }
        valueTag = stream[next] & 0xFF;
        value = new String(stream, header[0], header[1] - header[0], charset());
        return completeParse(stream, header[1]);
    }

    @Override
    public void encode(DerWriter out) throws CompressionError {
        DerWriter body = new DerWriter();
        type.encode(body);
        body.writeElement(valueTag, value.getBytes(charset()));
        body.wrap(tag);
        out.write(body.toByteArray());
    }
}
