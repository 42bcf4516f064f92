/*
 * Holds the bytes of an ASN.1 OCTET STRING: parseContent copies the content from offset up to
 * contentEnd into value, and encode writes value back unchanged under tag 0x04.
 */
package AldaNo;

import java.util.Arrays;

/**
 * An OCTET STRING.
 */
class OctetString extends Asn1Element {
    byte[] value = new byte[0];

    OctetString() {
        tag = 0x04;
    }

    public void setValue(byte[] bytes) {
        value = bytes;
    }

    @Override
    protected int parseContent(byte[] stream, int offset) {
        value = Arrays.copyOfRange(stream, offset, contentEnd);
        return completeParse(stream, contentEnd);
    }

    @Override
    public void encode(DerWriter out) {
        out.writeElement(tag, value);
    }
}
