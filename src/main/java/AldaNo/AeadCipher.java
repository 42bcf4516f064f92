package AldaNo;

/**
 * An AEAD encryptor or decryptor: the data goes through update and doFinal, the authentication
 * tag is kept apart from it.
 */
interface AeadCipher {

    int update(byte[] input, int inOffset, int length, byte[] output, int outOffset) throws Exception;

    byte[] doFinal(byte[] input, int inOffset, int length) throws Exception;

    byte[] getTag();

    void setTag(byte[] tag);
}
