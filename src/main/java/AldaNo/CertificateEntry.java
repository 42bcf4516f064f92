package AldaNo;

/**
 * A certificate of a store, with its subject and any private key data.
 */
class CertificateEntry {
    CertificateData certificate;
    String subject;
    byte[] keyData;
}
