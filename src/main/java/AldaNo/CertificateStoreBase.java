package AldaNo;

import java.security.PublicKey;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Base of the certificate stores: the certificates held, the one selected, and the facts read
 * from an X.509 certificate. Names are in RFC 2253 form.
 */
abstract class CertificateStoreBase {
    /** CertificateEntry items. */
    protected Vector certificates = new Vector();
    protected String selectedSubject;
    protected long certificateHandle;

    protected String getSubject(CertificateData c) {
        return c.x509().getSubjectX500Principal().getName();
    }

    protected String getIssuer(CertificateData c) {
        return c.x509().getIssuerX500Principal().getName();
    }

    protected byte[] getEncoded(CertificateData c) {
        return c.content.value;
    }

    /** Upper-case hex. */
    protected String getSerialNumber(CertificateData c) {
        return c.x509().getSerialNumber().toString(16).toUpperCase();
    }

    protected int getVersion(CertificateData c) {
        return c.x509().getVersion();
    }

    /** Bits of the RSA modulus, the DSA prime or the EC order; 0 for other keys. */
    protected int getKeySize(CertificateData c) {
        PublicKey key = c.x509().getPublicKey();
        if (key instanceof RSAKey) {
            return ((RSAKey) key).getModulus().bitLength();
        }
        if (key instanceof DSAKey) {
            return ((DSAKey) key).getParams().getP().bitLength();
        }
        if (key instanceof ECKey) {
            return ((ECKey) key).getParams().getOrder().bitLength();
        }
        return 0;
    }

    /** The encoded SubjectPublicKeyInfo. */
    protected byte[] getPublicKey(CertificateData c) {
        return c.x509().getPublicKey().getEncoded();
    }

    protected Date getValidFrom(CertificateData c) {
        return c.x509().getNotBefore();
    }

    protected Date getValidTo(CertificateData c) {
        return c.x509().getNotAfter();
    }

    /** The key usage bits, bit 0 digitalSignature; 0 when the certificate has none. */
    protected int getUsageFlags(CertificateData c) {
        boolean[] usage = c.x509().getKeyUsage();
        int flags = 0;
        for (int i = 0; usage != null && i < usage.length && i < 32; i++) {
            if (usage[i]) {
                flags |= 1 << i;
            }
        }
        return flags;
    }

    protected String getSignatureAlgorithm(CertificateData c) {
        return c.x509().getSigAlgName();
    }

    /** The extension OIDs, critical ones first, comma separated. */
    protected String getExtensions(CertificateData c) {
        Set all = new LinkedHashSet();
        X509Certificate x509 = c.x509();
        if (x509.getCriticalExtensionOIDs() != null) {
            all.addAll(x509.getCriticalExtensionOIDs());
        }
        if (x509.getNonCriticalExtensionOIDs() != null) {
            all.addAll(x509.getNonCriticalExtensionOIDs());
        }
        String text = all.toString();
        return text.substring(1, text.length() - 1).replace(", ", ",");
    }

    /** The subject's common name, or the whole subject when it has none. */
    protected String getFriendlyName(CertificateData c) {
        String subject = getSubject(c);
        try {
            for (Rdn rdn : new LdapName(subject).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return String.valueOf(rdn.getValue());
                }
            }
        } catch (InvalidNameException e) {
            // An RFC 2253 name from the JDK parses; keep the subject otherwise.
        }
        return subject;
    }
}
