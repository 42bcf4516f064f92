package AldaNo;

import java.util.Arrays;

/**
 * Runs a cipher task's buffer through its cipher.
 */
final class CipherOps {
    /** Encrypts or decrypts the buffer's slice (CBC when chained, else ECB) into its output. */
    static void transform(BlockCipherTask.Buffer buffer, BlockCipher cipher) throws CryptoException {
        if (!buffer.padding() && buffer.length % buffer.blockSize != 0) {
            throw new CryptoException("Without padding the data must be a multiple of " + buffer.blockSize + " bytes.");
        }
        cipher.setMode(buffer.chained() ? 1 : 0);
        cipher.setPadding(buffer.padding() ? 0 : 1);
        cipher.setInput(Arrays.copyOfRange(buffer.data, buffer.offset, buffer.offset + buffer.length));
        if (buffer.encrypt()) {
            cipher.encrypt();
        } else {
            cipher.decrypt();
        }
        buffer.output = cipher.getOutput();
    }
}
