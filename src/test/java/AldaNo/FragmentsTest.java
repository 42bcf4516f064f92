/*
 * Tests parts that no SQL reaches, each built directly and checked on a single result. The
 * certificate importer reads a PKCS#7 bundle, and the content-info parser refuses content of
 * another type. The AEAD factory runs a ChaCha20-Poly1305 round trip, ItemRecord equality follows
 * its key, and an abstract secure field filter takes its record number from the source it wraps.
 */
package AldaNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** The certificate, cipher, record and filter parts, which no SQL of the driver reaches. */
public class FragmentsTest {

    /**
     * A certificates-only PKCS#7 bundle, in this order: Intermediate (issued by Root), Root, Leaf
     * (issued by Intermediate), Sibling (issued by Root).
     */
    private static final String BUNDLE = "MIIFsAYJKoZIhvcNAQcCoIIFoTCCBZ0CAQExADALBgkqhkiG9w0BBwGgggWFMIIBcjCCARigAwIBAgIJALO84s4RbyLiMAoGCCqGSM49BAMCMA8xDTALBgNVBAMTBFJvb3QwIBcNMjYxMjE4MTcyNDM5WhgPMjEyNjExMjQxNzI0MzlaMBcxFTATBgNVBAMTDEludGVybWVkaWF0ZTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABMD+NBO7CoLCduj5yKctcjBGokW+W1GmrhSl7bqUh/8YieHAn3QdIGyghJe2SD1cZiSUp7yJgESpzrVSvTYh9d6jUzBRMB0GA1UdDgQWBBSgRM5S66YN50Bi9tQz3OYVOl3+pDAPBgNVHRMBAf8EBTADAQH/MB8GA1UdIwQYMBaAFHl/jxdqNSDBySSryvNhqnpXlZS4MAoGCCqGSM49BAMCA0gAMEUCIHIjOG0hYSYPJkxqe5BW8EG6uNENJdfOC5fAz2qK3uVjAiEAkxGU6NySJ/7gx3zoRgTWv9NN0hfe3jqbbKwKRzIIKEwwggFGMIHuoAMCAQICCFPEgM1/etRAMAoGCCqGSM49BAMCMA8xDTALBgNVBAMTBFJvb3QwIBcNMjYxMjE4MTcyNDM3WhgPMjEyNjExMjQxNzI0MzdaMA8xDTALBgNVBAMTBFJvb3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAASe0uRlfOmF17uEdsJYbsC7AkwQNGWmj/K1boqB8PLjnPoDqtZdCJP3Sa7g3stRu1l3BAch5GLtAjuojsGLUq9pozIwMDAdBgNVHQ4EFgQUeX+PF2o1IMHJJKvK82GqeleVlLgwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNHADBEAiA3H/9o60W60UyaXHuVQKbUcuDNcIwnHJhuwbJ/Gn8GcwIgFuC1uXY8bjJ4Qgv80ffWb8/yX2kBbLwHNy2pUimRu4cwggFgMIIBB6ADAgECAgkAxq+ASR5j6vowCgYIKoZIzj0EAwIwFzEVMBMGA1UEAxMMSW50ZXJtZWRpYXRlMCAXDTI2MTIxODE3MjQ0MFoYDzIxMjYxMTI0MTcyNDQwWjAPMQ0wCwYDVQQDEwRMZWFmMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEEtpyxz9lglUuGpbq1R9ncKxHsQRAs7P3QV2YQIZ940gOIfwQ/7QBrLbnhT0MYQGpuVsyydC4zHEG/hZZhN7+YqNCMEAwHQYDVR0OBBYEFFqEDze+hvEgtci9ExNBfGy4jGyvMB8GA1UdIwQYMBaAFKBEzlLrpg3nQGL21DPc5hU6Xf6kMAoGCCqGSM49BAMCA0cAMEQCIDuQshXPKg5E/0Nh3yLMNPfcMTmQEcKQEmozqUwh3GCnAiAbdoJ/mwrXfYsitiRcnuoG9nMQ4X8YLJNmdxIp2RNL7zCCAV0wggECoAMCAQICCQCSs6hgAOXLijAKBggqhkjOPQQDAjAPMQ0wCwYDVQQDEwRSb290MCAXDTI2MTIxODE3MjQ0MFoYDzIxMjYxMTI0MTcyNDQwWjASMRAwDgYDVQQDEwdTaWJsaW5nMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAESVO2qjRd4v3IA2cOk220geLYEWmyX/6GF2VGPpSvrU0EzsVW/Ed28ysV0PZ1Zmytvy35weOdjVyybbfi7xoyE6NCMEAwHQYDVR0OBBYEFBi4c7i/KrcIOCNiXvh39r3J4MGyMB8GA1UdIwQYMBaAFHl/jxdqNSDBySSryvNhqnpXlZS4MAoGCCqGSM49BAMCA0kAMEYCIQDn+aDFZOEpPZYqPCuiDS9IuorSfFcCVzh7zoinvo8JowIhAIZNapjalEt84JvVZqz8lNoAtuTDobvQNqd6kEofPZ2oMQA=";

    @Test
    public void bundleChainRunsFromTheTopIssuerToWhatTheFirstCertificateIssued() throws Exception {
        CertificateImporter importer = new CertificateImporter();
        importer.importData(0, ByteUtil.decodeBase64(BUNDLE), "bundle.p7b");
        List<String> subjects = new ArrayList<String>();
        // The importer's list holds plain objects, so each entry is cast to CertificateEntry
        // before its certificate is read.
        for (Object entry : importer.certificates) {
            subjects.add(importer.getSubject(((CertificateEntry) entry).certificate));
        }
        // Sibling is issued by Root but is not in Leaf's line, so it is left out. The order runs
        // from Root down to Leaf even though Intermediate comes first in the bundle.
        assertEquals("[CN=Root, CN=Intermediate, CN=Leaf]", subjects.toString());
    }

    @Test
    public void contentOfAnotherTypeIsRefused() throws Exception {
        // SEQUENCE { OID 1.2.840.113549.1.7.1 }
        byte[] data = { 0x30, 0x0B, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x07, 0x01 };
        try {
            // The outer length 0x0B covers the 11 bytes that follow: the OID tag, its length 9 and
            // nine OID bytes. No content comes after the type.
            new ContentInfoParser().parse(data);
            fail();
        } catch (CompressionError e) {
            // fail() throws AssertionError, which this catch does not take, so the test passes
            // only if parse itself throws CompressionError.
            assertEquals(224, e.getCode());
        }
    }

    @Test
    public void chachaEncryptsAndDecrypts() throws Exception {
        AeadCipherFactory factory = new AeadCipherFactory("chacha20-poly1305", null);
        // 128 matches the 128-bit size of a Poly1305 tag.
        factory.setTagLength(128);
        // The key and nonce have the sizes ChaCha20-Poly1305 uses: a 256-bit key and a 96-bit
        // nonce.
        byte[] key = new byte[32];
        byte[] iv = new byte[12];
        byte[] aad = { 1, 2 };
        byte[] text = "plain text".getBytes("UTF-8");
        AeadCipher encryptor = factory.createEncryptor(key, iv, aad);
        byte[] sealed = encryptor.doFinal(text, 0, text.length);
        // The tag is taken apart from the ciphertext and handed to the decryptor, which also needs
        // the same key, nonce and associated data.
        byte[] tag = encryptor.getTag();
        assertFalse(new String(sealed, "UTF-8").equals("plain text"));
        assertArrayEquals(text, factory.createDecryptor(key, iv, aad, tag).doFinal(sealed, 0, sealed.length));
    }

    @Test
    public void recordsAreEqualByKeyAndHashAlike() {
        ItemRecord a = new ItemRecord();
        ItemRecord b = new ItemRecord();
        // Two records with no key set are not equal.
        assertFalse(a.equals(b));
        a.key = new ItemKey("k");
        b.key = new ItemKey("k");
        Set<ItemRecord> set = new HashSet<ItemRecord>();
        set.add(a);
        // contains finds b only if b hashes like a and equals a, so this checks that both hashCode
        // and equals follow the key.
        assertTrue(set.contains(b));
    }

    @Test
    public void recordNumberComesFromAnyFilteredSource() throws Exception {
        // This source reports record number 7, and every other method returns zero or null.
        FilteredSource inner = new FilteredSource() {
            public void reset() {
            }

            public int getFieldCount() {
                return 0;
            }

            public FieldInfo[] getFields() {
                return null;
            }

            public int getTotalFieldCount() {
                return 0;
            }

            public int getRecordNumber() {
                return 7;
            }
        };
        // The filter class is abstract, so it needs an empty anonymous subclass here, and its
        // FilterConfig is built from nulls.
        AbstractSecureFieldFilter filter = new AbstractSecureFieldFilter(new FilterConfig(null, null), inner) {
        };
        // The value 7 can only come from the wrapped source, so this shows that the filter
        // forwards getRecordNumber to it.
        assertEquals(7, filter.getRecordNumber());
    }
}
