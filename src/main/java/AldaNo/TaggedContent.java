package AldaNo;

import java.util.Arrays;

/**
 * A context-tagged wrapper (such as [0] EXPLICIT) around one inner element.
 */
class TaggedContent extends Asn1Element {
    /** The inner element, or the raw content bytes when read without a parser. */
    Object value;

    TaggedContent() {
        this(0xA0);
    }

    TaggedContent(int tag) {
        this.tag = tag;
    }

    /** Reads the wrapper with the inner element read by parser, which becomes the value. */
    public int decode(byte[] stream, int offset, Asn1Element parser) throws CompressionError {
        int content = open(stream, offset);
        if (content < 0) {
            return offset;
        }
        int next = parser.parse(stream, content);
        if (!parser.parsed) {
            return next;
        }
        value = parser;
        return completeParse(stream, next);
    }

    @Override
    protected int parseContent(byte[] stream, int offset) {
        value = Arrays.copyOfRange(stream, offset, contentEnd);
        return completeParse(stream, contentEnd);
    }

    @Override
    public void encode(DerWriter out) throws CompressionError {
        if (!present || value == null) {
            return;
        }
        DerWriter body = new DerWriter();
        if (value instanceof Asn1Element) {
            ((Asn1Element) value).encode(body);
        } else {
            body.write((byte[]) value);
        }
        body.wrap(tag);
        out.write(body.toByteArray());
    }
}
