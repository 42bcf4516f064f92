package AldaNo;

import java.io.File;
import java.util.Vector;

/**
 * Implements a PKCS7-based certificate importer.
 *
 *
 */
public class CertificateImporter extends CertificateStoreBase implements CertificateSource {

  protected CertificateImporter() {
  }

  /**
   * Imports the specified data into this importer.
   *
   * @param sourceType The type of source to import; 11 means the source holds a file path.
   * @param source The raw bytes of the source to import.
   * @param sourceName The name of the source.
   */
  @Override
  public void importData(int sourceType, byte[] source, String sourceName) throws CompressionError {
    byte[] data = source;
    if (sourceType == 11) {
      String filePath = ByteUtil.toText(data);
      File file = new File(filePath);
      if (!file.exists()) {
        throw new CompressionError(303, "Could not open file (" + file.getName() + ").");
      }
      try {
        data = SecurityUtil.readFile(filePath);
      } catch (Exception ioe) {
        throw new CompressionError(305, "Could not read file (" + file.getName() + ").");
      }
    }
    byte[] pkcs7Head = ByteUtil.toBytes("-----BEGIN PKCS7-----");
    byte[] pkcs7Foot = ByteUtil.toBytes("-----END PKCS7-----");
    // Does the content start with the PEM header?
    if (ArrayUtil.regionMatches(pkcs7Head, 0, data, 0, pkcs7Head.length)) {
      // Skip line breaks after the header
      int i;
      for (i = pkcs7Head.length; i < data.length && (data[i] == '\r' || data[i] == '\n'); i++);

      // Search for the pkcs7Foot
      int contentLast = ArrayUtil.indexOf(data, pkcs7Foot);
      if (contentLast < 0) {
        throw new CompressionError(0, "Cannot find '-----END PKCS7-----' in the P7B file.");
      }

      // Skip line breaks before the footer
      for (contentLast -= 1; contentLast >= 0 && (data[contentLast] == '\r' || data[contentLast] == '\n'); contentLast--);

      // Decode Base64 content
      data = ByteUtil.decodeBase64Bytes(ByteUtil.copyRange(data, i, contentLast - i + 1));
    } else if (ByteUtil.isText(data)) {
      String textData = ByteUtil.toText(data);
      int startIndex = textData.indexOf("-----BEGIN PKCS #7 SIGNED DATA-----");
      if (startIndex >= 0) {
        int endIndex = textData.indexOf("-----END PKCS #7 SIGNED DATA-----", startIndex);
        if (endIndex > startIndex) {
          String b64Data = textData.substring(startIndex + "-----BEGIN PKCS #7 SIGNED DATA-----".length(), endIndex);
          b64Data = b64Data.replace("\r", "");
          b64Data = b64Data.replace("\n", "");
          b64Data = b64Data.replace("\t", "");
          b64Data = b64Data.replace(" ", "");
          try {
            data = ByteUtil.decodeBase64(b64Data);
          } catch (Exception ioe) {
            /* let the PKCS7 parser do it */
          }
        }
      }
    }
    // Anything not recognized as armored is parsed as binary PKCS7.
    parsePkcs7(data);
  }

  private void parsePkcs7(byte[] source) throws CompressionError {
    ContentInfo pkcs7 = new ContentInfo();
    pkcs7.parse(source);
    // Any content other than SignedData gives error 271.
    if (!(pkcs7.content.value instanceof SignedData)) {
      throw new CompressionError(271, "Blob is not a correct PKCS7 structure.");
    }

    SignedData signedData = (SignedData) pkcs7.content.value;

    for (int i = 0; i < signedData.certificates.size(); i++) {
      CertificateEntry cs = new CertificateEntry();
      cs.certificate = (CertificateData) signedData.certificates.get(i);
      cs.subject = getSubject(cs.certificate);

      this.certificates.add(cs);
    }

    // The order in which the certificates are present in the
    // pkcs7 blob is not enforced and hence we need to order this.
    orderChain(certificates);
  }

  /**
   * Builds one chain from the first certificate: issuers are added before it, then certificates it
   * issued after it. Certificates not linked to that chain are dropped from the list.
   */
  private void orderChain(Vector input) {
    if (input.size() <= 1) {
      return;
    }

    Vector vectorChain = new Vector();

    // Get the starting point of the chain.
    CertificateEntry start = (CertificateEntry) input.get(0);
    input.removeElementAt(0);

    vectorChain.add(start);

    CertificateEntry nextCert = start;
    // The backward walk inserts each issuer at the front, so the list runs from the top issuer to
    // the certificates it issued.
    while ((nextCert = findNextCertificate(start, input, true)) != null) {
      start = nextCert;
      vectorChain.insertElementAt(nextCert, 0);
    }

    // Also complete the chain forwards, from its last certificate.
    start = (CertificateEntry) vectorChain.get(vectorChain.size() - 1);
    while ((nextCert = findNextCertificate(start, input, false)) != null) {
      start = nextCert;
      vectorChain.add(start);
    }

    input.clear();
    for (int i = 0; i < vectorChain.size(); i++) {
      input.add(vectorChain.get(i));
    }
  }

  /**
   * Backwards finds the certificate whose subject is this one's issuer; forwards finds one issued
   * by this one. A match is taken out of the input, so no certificate is used twice.
   */
  private CertificateEntry findNextCertificate(CertificateEntry currentCert, Vector input, boolean backwards) {
    String certName = getSubject(currentCert.certificate);
    String certIssuerName = getIssuer(currentCert.certificate);

    CertificateEntry nextCert;
    if (backwards) {
      for (int i = 0; i < input.size(); i++) {
        nextCert = (CertificateEntry) input.get(i);
        if (certIssuerName.equals(getSubject(nextCert.certificate))) {
          input.removeElementAt(i);
          return nextCert;
        }
      }
    } else {
      for (int i = 0; i < input.size(); i++) {
        nextCert = (CertificateEntry) input.get(i);
        if (certName.equals(getIssuer(nextCert.certificate))) {
          input.removeElementAt(i);
          return nextCert;
        }
      }
    }
    return null;
  }

  /**
   * Locates and returns the certificate matching the specified name.
   *
   * @param whichCert The subject to look for, or "*" for any certificate.
   * @param publicKey Data that selects the certificate it matches.
   * @return The information of the certificate found.
   */
  @Override
  public CertificateInfo findCertificate(String whichCert, byte[] publicKey) throws CompressionError {
    CertificateEntry cert = null;
    for (int i = 0; i < certificates.size(); i++) {
      CertificateEntry cs = (CertificateEntry) certificates.get(i);
      String certName = getSubject(cs.certificate);
      if (whichCert.equals("*")) {
        cert = cs;
      } else if (ByteUtil.namesMatch(certName, whichCert) || ByteUtil.namesMatch(SecurityUtil.normalizeName(certName), SecurityUtil.normalizeName(whichCert))) {
        cert = cs;
      } else if (cert == null
              && (certName.toLowerCase().indexOf(whichCert.toLowerCase()) > -1
              || SecurityUtil.normalizeName(certName).toLowerCase().indexOf(SecurityUtil.normalizeName(whichCert.toLowerCase())) > -1)) {
        cert = cs;
      }
      if (ByteUtil.bytesEqual(SecurityUtil.decodeCertificate(publicKey), getEncoded(cs.certificate))) {
        cert = cs; // The given data matches this certificate.
      }
    }

    CertificateInfo ourCert = new CertificateInfo();
    if (cert != null) {
      this.selectedSubject = getSubject(cert.certificate);
      byte[] certContent = getEncoded(cert.certificate);
      ourCert.setEncoded(certContent);
      ourCert.setSerialNumber(getSerialNumber(cert.certificate));
      ourCert.setVersion(getVersion(cert.certificate));
      ourCert.setKeySize(getKeySize(cert.certificate));
      ourCert.setIssuer(getIssuer(cert.certificate));
      ourCert.setPublicKey(getPublicKey(cert.certificate));
      ourCert.setSubject(cert.subject);
      ourCert.setValidFrom(getValidFrom(cert.certificate));
      ourCert.setUsageFlags(getUsageFlags(cert.certificate));
      ourCert.setValidTo(getValidTo(cert.certificate));
      ourCert.setSignatureAlgorithm(getSignatureAlgorithm(cert.certificate));
      ourCert.setName(this.selectedSubject);
      ourCert.setExtensions(getExtensions(cert.certificate));
      ourCert.setMd5Thumbprint(SecurityUtil.digest("MD5", certContent));
      ourCert.setSha1Thumbprint(SecurityUtil.digest("SHA1", certContent));
      ourCert.setSha256Thumbprint(SecurityUtil.digest("SHA256", certContent));
      ourCert.setFriendlyName(getFriendlyName(cert.certificate));
      ourCert.setKeyData(cert.keyData);
      this.certificateHandle = ourCert.getHandle();
    } else {
      // No match gives error 272 instead of null.
      throw new CompressionError(272, "Cannot find specified certificate.");
    }

    return ourCert;
  }

  public static ContentInfo createPkcs7() {
    ContentInfo pkcs7 = new ContentInfo();
    pkcs7.content = new TaggedContent();
    SignedData signedData = new SignedData();
    pkcs7.content.value = signedData;

    // Builds a signed-data ContentInfo whose encapsulated content type and content are marked not
    // present.
    signedData.encapsulatedContent.contentType.value = "1.2.840.113549.1.7.1";
    signedData.encapsulatedContent.contentType.setPresent(false);
    signedData.encapsulatedContent.content.setPresent(false);

    pkcs7.contentType.value = "1.2.840.113549.1.7.2";
    return pkcs7;
  }

  /**
   * Adds the given bytes as an entry of the certificate set of a PKCS7 structure.
   *
   * @param pkcs7 The PKCS7 structure; its signed data is created when missing.
   * @param content Content to append.
   */
  public static void appendContent(ContentInfo pkcs7, byte[] content) {
    // Missing content is created, so callers may pass a freshly built ContentInfo.
    if (pkcs7.content == null) {
      pkcs7.content = new TaggedContent();
    }
    SignedData signedData = (SignedData) pkcs7.content.value;

    if (signedData == null) {
      signedData = new SignedData();
      pkcs7.content.value = signedData;
      signedData.encapsulatedContent.contentType.value = "1.2.840.113549.1.7.1";
      signedData.encapsulatedContent.contentType.setPresent(false);
      signedData.encapsulatedContent.content.setPresent(false);
    }

    CertificateData certificate = new CertificateData();
    OctetString octetString = new OctetString();
    octetString.setValue(content);
    certificate.content = octetString;
    signedData.certificates.add(certificate);
  }
}
