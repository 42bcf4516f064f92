package AldaNo;

/**
 * Base of the cipher factories: the sizes a cipher allows, the sizes chosen, and the key, IV and
 * tag its encryptors and decryptors share.
 */
abstract class CipherFactoryBase {
    protected KeySizeRange[] blockSizes;
    protected KeySizeRange[] keySizes;
    protected KeySizeRange[] tagSizes;
    /** Sizes in bits. */
    protected int keySize;
    protected int blockSize;
    protected int segmentSize;
    protected byte[] key;
    protected byte[] iv;
    protected byte[] tag = new byte[0];
    private int tagLength;

    /** The tag length in bits. */
    public int getTagLength() {
        return tagLength;
    }

    public void setTagLength(int bits) throws CryptoException {
        if (!KeySizeRange.anyContains(tagSizes, bits)) {
            throw new CryptoException("Invalid tag length: " + bits + " bits.");
        }
        tagLength = bits;
    }

    /** Sets the key; its size must be one the cipher allows, and becomes keySize. */
    public void setKey(byte[] k) throws CryptoException {
        if (k == null || !KeySizeRange.anyContains(keySizes, k.length * 8)) {
            throw new CryptoException("Invalid key size: " + (k == null ? 0 : k.length * 8) + " bits.");
        }
        key = k;
        keySize = k.length * 8;
    }

    public void setIv(byte[] i) {
        iv = i;
    }

    public abstract void generateKey() throws CryptoException;

    public abstract void generateIv() throws CryptoException;

    public abstract AeadCipher createEncryptor(byte[] k, byte[] i, byte[] aad) throws CryptoException;

    public abstract AeadCipher createDecryptor(byte[] k, byte[] i, byte[] aad, byte[] t) throws CryptoException;

    /** An encryptor with the factory's key and IV, each generated first when not set. */
    public AeadCipher createEncryptor(byte[] aad) throws CryptoException {
        if (key == null) {
            generateKey();
        }
        if (iv == null) {
            generateIv();
        }
        return createEncryptor(key, iv, aad);
    }
}
