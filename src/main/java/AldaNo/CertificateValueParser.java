package AldaNo;

/**
 * The value of a certificate bag of type x509Certificate (1.2.840.113549.1.9.22.1): the DER bytes
 * of the certificate in an OCTET STRING.
 */
class CertificateValueParser extends OctetString {
}
