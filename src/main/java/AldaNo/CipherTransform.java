package AldaNo;

/**
 * What encryptors and decryptors share: the IV, the block sizes and the mode flags.
 */
abstract class CipherTransform {
    protected byte[] iv;
    /** Bytes taken in and given out per block, and blocks per step. */
    protected int inputBlockSize;
    protected int outputBlockSize;
    protected int inputBlocks;
    protected int outputBlocks;
    /** The feedback segment in bits. */
    protected int segmentSize;
    protected boolean aeadMode;
    protected boolean streamMode;
    protected boolean fipsMode;

    protected CipherTransform(byte[] iv, int inputBlockSize, int outputBlockSize, int inputBlocks,
            int outputBlocks, int segmentBits) throws CryptoException {
        if (iv == null || iv.length == 0) {
            throw new CryptoException("An IV must be specified.");
        }
        if (segmentBits <= 0 || segmentBits % 8 != 0) {
            throw new CryptoException("The segment size must be a whole number of bytes.");
        }
        this.iv = iv;
        this.inputBlockSize = inputBlockSize;
        this.outputBlockSize = outputBlockSize;
        this.inputBlocks = inputBlocks;
        this.outputBlocks = outputBlocks;
        this.segmentSize = segmentBits;
    }

    public abstract int update(byte[] input, int inOffset, int length, byte[] output, int outOffset) throws Exception;

    public abstract byte[] doFinal(byte[] input, int inOffset, int length) throws Exception;

    /** Reports that the cipher has no raw block mode; it always throws. */
    protected abstract void unsupportedOperation() throws Exception;

    /**
     * Transforms whole blocks in one step. AEAD and FIPS ciphers have no raw block mode, so for
     * them it ends in unsupportedOperation.
     */
    public byte[] transformBlocks(byte[] input, int offset, int length) throws Exception {
        if (aeadMode || fipsMode) {
            unsupportedOperation();
        }
        if (!streamMode && length % (inputBlockSize * inputBlocks) != 0) {
            throw new CryptoException("The input is not a whole number of blocks.");
        }
        return doFinal(input, offset, length);
    }
}
