package AldaNo;

/**
 * A source of certificates: data is imported, then a certificate is looked up.
 */
interface CertificateSource {

    /** Imports the data; sourceType 11 means it holds a file path. */
    void importData(int sourceType, byte[] source, String sourceName) throws CompressionError;

    /** The certificate matching the subject ("*": any) or the given certificate data. */
    CertificateInfo findCertificate(String whichCert, byte[] publicKey) throws CompressionError;
}
