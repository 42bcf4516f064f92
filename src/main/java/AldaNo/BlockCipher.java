package AldaNo;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A JCE block cipher (AES unless told otherwise) run over a whole input. Modes: 0 ECB, 1 CBC,
 * 2 OFB, 3 CTR, 4 CFB; padding: 0 PKCS#5, 1 none. In a chained mode with no IV set, encryption
 * puts a random IV ahead of its output and decryption takes it from the head of its input.
 */
class BlockCipher {
    static final String[] MODES = { "ECB", "CBC", "OFB", "CTR", "CFB" };

    protected String algorithm;
    private byte[] key;
    private byte[] iv;
    private byte[] input = new byte[0];
    private byte[] output;
    private int mode = 1;
    private int padding = 0;

    BlockCipher() {
        this("AES");
    }

    BlockCipher(String algorithm) {
        this.algorithm = algorithm;
    }

    /** The JCE transformation for an algorithm, mode and padding code. */
    static String transformation(String algorithm, int mode, int padding) {
        if (mode < 0 || mode >= MODES.length) {
            throw new IllegalArgumentException("Invalid cipher mode " + mode + ".");
        }
        return algorithm + "/" + MODES[mode] + "/" + (padding == 0 ? "PKCS5Padding" : "NoPadding");
    }

    public void setKeyBytes(byte[] bytes, int offset, int length) {
        key = Arrays.copyOfRange(bytes, offset, offset + length);
    }

    /** The password's UTF-8 bytes are the key, as setKeyBytes would take them. */
    public void setPassword(String password) {
        byte[] bytes = password.getBytes(Charset.forName("UTF-8"));
        setKeyBytes(bytes, 0, bytes.length);
    }

    public void setMode(int mode) {
        transformation(algorithm, mode, padding);
        this.mode = mode;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public void setInput(byte[] data) {
        input = data;
    }

    public byte[] getOutput() {
        return output;
    }

    public void encrypt() throws CryptoException {
        run(true);
    }

    public void decrypt() throws CryptoException {
        run(false);
    }

    private void run(boolean encrypting) throws CryptoException {
        if (key == null) {
            throw new CryptoException("No key is set.");
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation(algorithm, mode, padding));
            SecretKeySpec spec = new SecretKeySpec(key, algorithm);
            int op = encrypting ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (mode == 0) {
                cipher.init(op, spec);
                output = cipher.doFinal(input);
                return;
            }
            int blockSize = cipher.getBlockSize();
            byte[] vector = iv;
            int start = 0;
            if (vector == null && encrypting) {
                vector = RandomUtil.nextBytes(blockSize);
            } else if (vector == null) {
                if (input.length < blockSize) {
                    throw new CryptoException("The input is too short to hold its IV.");
                }
                vector = Arrays.copyOf(input, blockSize);
                start = blockSize;
            }
            cipher.init(op, spec, new IvParameterSpec(vector));
            byte[] result = cipher.doFinal(input, start, input.length - start);
            if (encrypting && iv == null) {
                // The generated IV travels ahead of the ciphertext.
                byte[] withIv = Arrays.copyOf(vector, vector.length + result.length);
                System.arraycopy(result, 0, withIv, vector.length, result.length);
                result = withIv;
            }
            output = result;
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }
}
