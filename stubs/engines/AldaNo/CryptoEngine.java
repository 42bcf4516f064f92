/*
 * The constructor decides the mode. The public one leaves core null, so encrypt, decrypt, update
 * and digest all throw CryptoError through core(). The package-private one wraps a CipherCore and
 * passes those four calls to it unchanged. Every setter only stores its value under its name in
 * the base class's settings table.
 */
package AldaNo;

/**
 * STAND-IN: not the real engine. The message-crypto engine behind CryptoEngineAdapter: it keeps
 * the settings the adapter sets and answers processText from them ("Name=Value" sets a value and
 * returns "", "Name" returns it); it signs, encrypts and reports nothing. The packet classes also
 * run their cipher or digest through it; that part (CipherCore) is real.
 */
public class CryptoEngine extends EngineStandIn {
    private final CipherCore core;

    public CryptoEngine(EngineEvents events, Object context) {
        super(events, context);
        core = null;
    }

    /** A cipher or digest for the packet classes. */
    CryptoEngine(CipherCore core) {
        super(null, null);
        this.core = core;
    }

    public String processText(String text) throws CompressionError {
        return config(text);
    }

    public byte[] encrypt(byte[] input, int offset, int len, boolean last) {
        return core().encrypt(input, offset, len, last);
    }

    public byte[] decrypt(byte[] input, int offset, int len, boolean last) {
        return core().decrypt(input, offset, len, last);
    }

    public void update(byte[] data, int offset, int len) {
        core().update(data, offset, len);
    }

    public byte[] digest() {
        return core().digest();
    }

    private CipherCore core() {
        if (core == null) {
            throw new CryptoError("This engine has no cipher or digest.");
        }
        return core;
    }

    public void setDetached(boolean v) throws CompressionError { put("Detached", v); }
    public void setInputFile(String v) throws CompressionError { put("InputFile", v); }
    public void setIncludeChain(boolean v) throws CompressionError { put("IncludeChain", v); }
    public void setInputMessage(String v) throws CompressionError { put("InputMessage", v); }
    public void setOutputFile(String v) throws CompressionError { put("OutputFile", v); }
    public void setCertStore(String v) throws CompressionError { put("CertStore", v); }
    public void setCertStorePassword(String v) throws CompressionError { put("CertStorePassword", v); }
    public void setEncryptionAlgorithm(String v) throws CompressionError { put("EncryptionAlgorithm", v); }
    public void setRecipientCertStore(String v) throws CompressionError { put("RecipientCertStore", v); }
    public void setRecipientCertSubject(String v) throws CompressionError { put("RecipientCertSubject", v); }
    public void setCertStoreType(int v) throws CompressionError { put("CertStoreType", v); }
    public void setCertSubject(String v) throws CompressionError { put("CertSubject", v); }
    public void setSignerCertStore(String v) throws CompressionError { put("SignerCertStore", v); }
    public void setSignerCertSubject(String v) throws CompressionError { put("SignerCertSubject", v); }
    public void setSignerCertPassword(String v) throws CompressionError { put("SignerCertPassword", v); }
    public void setHeaders(String v) throws CompressionError { put("Headers", v); }
    public void setContentType(String v) throws CompressionError { put("ContentType", v); }
    public void setMessageId(String v) throws CompressionError { put("MessageId", v); }
    public void setOutputMessage(String v) throws CompressionError { put("OutputMessage", v); }
    public void setPrivateKey(String v) throws CompressionError { put("PrivateKey", v); }
    public void setPrivateKeyPassword(String v) throws CompressionError { put("PrivateKeyPassword", v); }
    public void setCharset(String v) throws CompressionError { put("Charset", v); }
    public void setOverwrite(boolean v) throws CompressionError { put("Overwrite", v); }
    public void setContentEncoding(String v) throws CompressionError { put("ContentEncoding", v); }
    public void setSignatureFile(String v) throws CompressionError { put("SignatureFile", v); }
    public void setTextEncoding(String v) throws CompressionError { put("TextEncoding", v); }
    public void setSubject(String v) throws CompressionError { put("Subject", v); }
    public void setSender(String v) throws CompressionError { put("Sender", v); }
    public void setRecipient(String v) throws CompressionError { put("Recipient", v); }
    public void setLabel(String v) throws CompressionError { put("Label", v); }
    public void setCompress(boolean v) throws CompressionError { put("Compress", v); }
    public void setArmor(boolean v) throws CompressionError { put("Armor", v); }
    public void setKeyId(String v) throws CompressionError { put("KeyId", v); }
    public void setPassphrase(String v) throws CompressionError { put("Passphrase", v); }
    public void setTempPath(String v) throws CompressionError { put("TempPath", v); }
    public void setVerbose(boolean v) throws CompressionError { put("Verbose", v); }
    public void setComment(String v) throws CompressionError { put("Comment", v); }
    public void setHashAlgorithm(String v) throws CompressionError { put("HashAlgorithm", v); }
    public void setCompressionLevel(int v) throws CompressionError { put("CompressionLevel", v); }
    public void setKeyFile(String v) throws CompressionError { put("KeyFile", v); }
    public void setKeyPassword(String v) throws CompressionError { put("KeyPassword", v); }
    public void setTimeout(int v) throws CompressionError { put("Timeout", v); }
    public void setUser(String v) throws CompressionError { put("User", v); }
    public void setPassword(String v) throws CompressionError { put("Password", v); }
    public void setOptions(String v) throws CompressionError { put("Options", v); }
}
