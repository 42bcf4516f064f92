package AldaNo;

import java.util.Arrays;

/**
 * The 8-byte-block cipher of the cipher tasks: DES with an 8-byte key, triple DES with a 16- or
 * 24-byte key.
 */
class CipherEngine extends BlockCipher {

    CipherEngine() {
        super("DESede");
    }

    public void setKey(byte[] keyData) {
        byte[] key = keyData;
        if (key.length == 16) {
            // Two-key triple DES: the JCE wants K1 K2 K1.
            key = Arrays.copyOf(keyData, 24);
            System.arraycopy(keyData, 0, key, 16, 8);
        }
        algorithm = key.length == 8 ? "DES" : "DESede";
        setKeyBytes(key, 0, key.length);
    }
}
