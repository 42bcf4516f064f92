/*
 * Parses a DER collection by calling newElement for each item and parsing it until contentEnd is
 * reached, and writes the items back inside one tag. The tag starts as 0x30, the SEQUENCE tag.
 * Clearing first stops a second parse from adding to the items of the first.
 */
package AldaNo;

import java.util.Vector;

/**
 * A SEQUENCE OF or SET OF elements of one kind; newElement makes each one when parsing.
 */
abstract class Asn1Collection extends Asn1Element {
    protected Vector elements = new Vector();

    protected Asn1Collection() {
        tag = 0x30;
    }

    protected abstract Asn1Element newElement();

    @Override
    protected int parseContent(byte[] stream, int offset) throws CompressionError {
        elements.clear();
        int pos = offset;
        while (pos < contentEnd) {
            Asn1Element element = newElement();
            int next = element.parse(stream, pos);
            // A malformed item ends the parse at that item's offset and leaves the collection's
            // parsed flag false. Items read before it stay in elements.
            if (!element.parsed) {
                return next;
            }
            elements.add(element);
            pos = next;
        }
        return completeParse(stream, pos);
    }

    @Override
    public void encode(DerWriter out) throws CompressionError {
        encodeTo(out);
    }

    @Override
    public void encodeTo(DerWriter out) throws CompressionError {
        if (!present) {
            return;
        }
        DerWriter body = new DerWriter();
        for (int i = 0; i < elements.size(); i++) {
            ((Asn1Element) elements.get(i)).encode(body);
        }
        body.wrap(tag);
        out.write(body.toByteArray());
    }
}
