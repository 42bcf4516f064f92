/*
 * Holds the facts of one certificate, filled through its setters, and gives each instance a
 * distinct handle from a counter shared by the class.
 */
package AldaNo;

import java.util.Date;

/**
 * The facts of a certificate found in a store; each gets its own handle.
 */
class CertificateInfo {
    /**
     * The last handle issued; zero before any instance exists.
     */
    private static long lastHandle;

    /**
     * Taken once per construction, so the first instance gets 1 and the next gets 2.
     */
    private final long handle = nextHandle();
    byte[] encoded;
    String serialNumber;
    int version;
    int keySize;
    String issuer;
    byte[] publicKey;
    String subject;
    Date validFrom;
    Date validTo;
    /** The key usage bits of X.509, bit 0 digitalSignature. */
    int usageFlags;
    String signatureAlgorithm;
    String name;
    String extensions;
    String md5Thumbprint;
    String sha1Thumbprint;
    String sha256Thumbprint;
    String friendlyName;
    byte[] keyData;

    /**
     * Synchronized so that instances built at once on different threads never share a handle; the
     * pre-increment keeps zero from ever being issued.
     */
    private static synchronized long nextHandle() {
        return ++lastHandle;
    }

    public long getHandle() {
        return handle;
    }

    /**
     * The setters keep the reference given, so arrays are not copied and later changes to the
     * caller's array show here.
     */
    public void setEncoded(byte[] v) { encoded = v; }
    public void setSerialNumber(String v) { serialNumber = v; }
    public void setVersion(int v) { version = v; }
    public void setKeySize(int v) { keySize = v; }
    public void setIssuer(String v) { issuer = v; }
    public void setPublicKey(byte[] v) { publicKey = v; }
    public void setSubject(String v) { subject = v; }
    public void setValidFrom(Date v) { validFrom = v; }
    public void setValidTo(Date v) { validTo = v; }
    public void setUsageFlags(int v) { usageFlags = v; }
    public void setSignatureAlgorithm(String v) { signatureAlgorithm = v; }
    public void setName(String v) { name = v; }
    public void setExtensions(String v) { extensions = v; }
    public void setMd5Thumbprint(String v) { md5Thumbprint = v; }
    public void setSha1Thumbprint(String v) { sha1Thumbprint = v; }
    public void setSha256Thumbprint(String v) { sha256Thumbprint = v; }
    public void setFriendlyName(String v) { friendlyName = v; }
    public void setKeyData(byte[] v) { keyData = v; }
}
