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
    public void setKey(byte[] key) throws CryptoException {
        if (key == null || !KeySizeRange.anyContains(keySizes, key.length * 8)) {
            throw new CryptoException("Invalid key size: " + (key == null ? 0 : key.length * 8) + " bits.");
        }
        this.key = key;
        keySize = key.length * 8;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public abstract void generateKey() throws CryptoException;

    public abstract void generateIv() throws CryptoException;

    public abstract AeadCipher createEncryptor(byte[] key, byte[] iv, byte[] aad) throws CryptoException;

    public abstract AeadCipher createDecryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag) throws CryptoException;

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
