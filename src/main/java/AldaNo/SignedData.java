package AldaNo;

import java.util.Vector;

/**
 * PKCS#7 SignedData, read for its certificates and written as a certificates-only structure
 * (version 1, no digest algorithms, no signers).
 */
class SignedData extends Asn1Structure {
    ContentInfoParser encapsulatedContent = new ContentInfoParser();
    /** CertificateData entries. */
    Vector certificates = new Vector();

    @Override
    protected int parseContent(byte[] stream, int offset) throws CompressionError {
        // The version and the digest algorithms are skipped.
        int pos = skip(stream, offset);
        pos = pos < 0 ? -1 : skip(stream, pos);
        if (pos < 0) {
            return offset;
        }
        // The encapsulated content (id-data, with no content, in a certificates-only bundle) is
        // skipped: ContentInfoParser reads certificate content only.
        int next = skip(stream, pos);
        if (next < 0) {
            return pos;
        }
        pos = next;
        certificates.clear();
        if (pos < contentEnd && (stream[pos] & 0xFF) == 0xA0) {
            // certificates [0] IMPLICIT SET OF Certificate
            int[] header = readHeader(stream, pos);
            if (header == null) {
                return pos;
            }
            int p = header[0];
            while (p < header[1]) {
                CertificateData certificate = new CertificateData();
                p = certificate.parse(stream, p);
                if (!certificate.parsed) {
                    return p;
                }
                certificates.add(certificate);
            }
            pos = header[1];
        }
        // The CRLs and signer infos that may follow are not needed.
        return completeParse(stream, contentEnd);
    }

    @Override
    public void encode(DerWriter out) throws CompressionError {
        DerWriter body = new DerWriter();
        body.writeElement(0x02, new byte[] { 1 });
        body.writeElement(0x31, new byte[0]);
        encapsulatedContent.encode(body);
        DerWriter set = new DerWriter();
        for (int i = 0; i < certificates.size(); i++) {
            ((Asn1Element) certificates.get(i)).encode(set);
        }
        set.wrap(0xA0);
        body.write(set.toByteArray());
        body.writeElement(0x31, new byte[0]);
        body.wrap(tag);
        out.write(body.toByteArray());
    }
}
