/*
 * Converts an ASN.1 OBJECT IDENTIFIER between its DER content bytes and dotted text such as
 * "1.2.840". parseContent decodes base-128 arcs into value, and encode turns value back into the
 * arcs that writeArc writes.
 */
package AldaNo;

/**
 * An OBJECT IDENTIFIER, held in dotted form.
 */
class ObjectIdentifier extends Asn1Element {
    String value = "";

    ObjectIdentifier() {
        tag = 0x06;
    }

    @Override
    protected int parseContent(byte[] stream, int offset) {
        StringBuilder text = new StringBuilder();
        long arc = 0;
        // Each byte adds its low seven bits to arc; a set high bit means the arc goes on in the
        // next byte.
        for (int i = offset; i < contentEnd; i++) {
            arc = (arc << 7) | (stream[i] & 0x7F);
            if ((stream[i] & 0x80) != 0) {
                continue;
            }
            if (text.length() == 0) {
                // The first number holds the first two arcs as 40 * first + second.
                int first = arc < 40 ? 0 : arc < 80 ? 1 : 2;
                // Numbers of 80 and up all keep first arc 2, so 120 reads as 2.40.
                text.append(first).append('.').append(arc - 40 * first);
            } else {
                text.append('.').append(arc);
            }
            arc = 0;
        }
        value = text.toString();
        return completeParse(stream, contentEnd);
    }

    @Override
    public void encode(DerWriter out) throws CompressionError {
        String[] arcs = value.split("\\.");
        DerWriter body = new DerWriter();
        try {
            // Fewer than two arcs, as with an empty value, fail with error 220 just like an arc
            // that is not a number.
            if (arcs.length < 2) {
                throw new NumberFormatException();
            }
            // For "1.2.840" the arcs written are 42, then 840.
            writeArc(body, Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]));
            for (int i = 2; i < arcs.length; i++) {
                writeArc(body, Long.parseLong(arcs[i]));
            }
        } catch (NumberFormatException e) {
            throw new CompressionError(220, "Invalid object identifier " + value + ".");
        }
        out.writeElement(tag, body.toByteArray());
    }

    /** Base 128, high bit set on all but the last byte. */
    private static void writeArc(DerWriter out, long arc) {
        int groups = 1;
        // Counts the 7-bit groups needed: 840 needs two, since 840 >>> 7 is 6 and 840 >>> 14 is 0.
        while (groups < 9 && (arc >>> (7 * groups)) != 0) {
            groups++;
        }
        // Highest group first, so 840 is written as 0x86 0x48.
        for (int i = groups - 1; i >= 0; i--) {
            out.write((int) ((arc >>> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
        }
    }
}
