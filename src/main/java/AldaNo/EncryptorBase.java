package AldaNo;

/**
 * Base of the encryptors.
 */
abstract class EncryptorBase extends CipherTransform {

    protected EncryptorBase(byte[] iv, int inputBlockSize, int outputBlockSize, int inputBlocks,
            int outputBlocks, int segmentBits) throws CryptoException {
        super(iv, inputBlockSize, outputBlockSize, inputBlocks, outputBlocks, segmentBits);
    }

    /** Starts a new message with another IV, AAD and tag length in bits. */
    public abstract void reset(byte[] iv, byte[] aad, int tagBits) throws CryptoException;
}
