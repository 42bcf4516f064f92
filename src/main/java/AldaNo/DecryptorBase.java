package AldaNo;

/**
 * Base of the decryptors.
 */
abstract class DecryptorBase extends CipherTransform {

    protected DecryptorBase(byte[] iv, int inputBlockSize, int outputBlockSize, int inputBlocks,
            int outputBlocks, int segmentBits) throws CryptoException {
        super(iv, inputBlockSize, outputBlockSize, inputBlocks, outputBlocks, segmentBits);
    }

    /** Starts a new message with another IV, AAD, expected tag and tag length in bits. */
    public abstract void reset(byte[] iv, byte[] aad, byte[] tag, int tagBits) throws CryptoException;
}
