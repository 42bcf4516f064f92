package AldaNo;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * One certificate of a PKCS#7 certificate set: its whole DER encoding in content, read as X.509
 * when first asked for. Parsing accepts only a valid X.509 certificate.
 */
class CertificateData extends Asn1Structure {
    OctetString content;
    private X509Certificate certificate;

    @Override
    protected int parseContent(byte[] stream, int offset) {
        content = new OctetString();
        content.setValue(Arrays.copyOfRange(stream, start, contentEnd));
        certificate = null;
        try {
            x509();
        } catch (IllegalStateException notX509) {
            return offset;
        }
        return completeParse(stream, contentEnd);
    }

    /** Writes the certificate's own DER bytes. */
    @Override
    public void encode(DerWriter out) {
        out.write(content.value);
    }

    X509Certificate x509() {
        if (certificate == null) {
            try {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(content.value));
            } catch (CertificateException e) {
                throw new IllegalStateException("Not an X.509 certificate: " + e.getMessage(), e);
            }
        }
        return certificate;
    }
}
