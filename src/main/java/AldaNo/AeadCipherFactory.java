/*
 * Builds AEAD encryptors and decryptors over the JCE Cipher class, choosing AES-GCM, AES-CCM or
 * ChaCha20-Poly1305 from the algorithm name given at construction. The inner encryptor and
 * decryptor read and write the factory's tag and tag length directly, so a cipher and the factory
 * that made it share that state. Each cipher creates its JCE Cipher on the first update and feeds
 * the AAD first. It drops the Cipher in doFinal, so the next message starts from a fresh init with
 * the IV and AAD current at that time.
 */
package AldaNo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AeadCipherFactory extends CipherFactoryBase
{
  private String algorithmName;
  private String providerName;
  
  /**
   * Supported key sizes span 128 to 256 bits and tag sizes 96 to 128 bits; the defaults are a
   * 256-bit key, a 128-bit segment and a 96-bit tag.
   */
  public AeadCipherFactory(String algorithm, String provider) throws CryptoException { blockSizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
    keySizes = new KeySizeRange[] { new KeySizeRange(128, 256, 8) };
    tagSizes = new KeySizeRange[] { new KeySizeRange(96, 128, 8) };
    keySize = 256;
    blockSize = 128;
    segmentSize = 128;
    
    algorithmName = algorithm;
    providerName = provider;
    
    setTagLength(96);
  }
  

  @Override
  public void generateKey()
    throws CryptoException
  {
    // keySize is in bits, so the default 256-bit size asks for 32 random bytes.
    setKey(RandomUtil.nextKeyBytes(keySize / 8));
  }
  

  @Override
  public void generateIv()
    throws CryptoException
  {
    // 12 bytes is the nonce length ChaCha20-Poly1305 requires and the standard length for GCM.
    setIv(RandomUtil.nextBytes(12));
  }
  

  @Override
  public AeadCipher createEncryptor(byte[] key, byte[] iv, byte[] aad)
    throws CryptoException
  {
    // The version check runs on every create call before any key object is built, so an old
    // runtime fails here rather than in the reflective calls later.
    checkJavaVersion();
    
    SecretKey skey = null;
    
    // Only these three names use an AES key; any other name gets a CHACHA key, for which
    // updateCipher builds a ChaCha20-Poly1305 transform.
    if ((algorithmName.equals("aesgcm")) || (algorithmName.equals("aes-gcm")) || (algorithmName.equals("aes-ccm")))
    {
      skey = new SecretKeySpec(key, "AES");
    } else
      skey = new SecretKeySpec(key, "CHACHA");
    return new AeadEncryptor(skey, iv, aad, getTagLength(), segmentSize, providerName);
  }
  



  @Override
  public AeadCipher createDecryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag)
    throws CryptoException
  {
    checkJavaVersion();
    
    SecretKey skey = null;
    if ((algorithmName.equals("aesgcm")) || (algorithmName.equals("aes-gcm")) || (algorithmName.equals("aes-ccm")))
    {
      skey = new SecretKeySpec(key, "AES");
    } else
      skey = new SecretKeySpec(key, "CHACHA");
    // The decryptor constructor writes the supplied tag into the factory's tag field, replacing
    // any tag an earlier encryption left there.
    return new AeadDecryptor(skey, iv, aad, tag, getTagLength(), segmentSize, providerName);
  }
  
  // AEAD ciphers need Java SE 7 or later; the major version is parsed from "java.version"
  public static void checkJavaVersion()
    throws CryptoException
  {
    // Worked examples: "1.8.0_292" loses its "1." prefix to "8.0_292", is cut at the first '.' and
    // parses as 8; "17-ea" has no '.', is cut at '-' and parses as 17; "1.6.0" gives 6 and is
    // rejected.
    String version = System.getProperty("java.version");
    int idx = 0;
    
    if (version.startsWith("1.")) {
      version = CommonUtil.substringFrom(version, 2);
    }
    
    idx = version.indexOf('.');
    
    if (idx <= -1)
    {
      idx = version.indexOf('-');
    }
    
    if (idx > -1) {
      version = version.substring(0, idx);
    }
    
    int ver = Integer.parseInt(version);
    
    if (ver <= 6) {
      throw new CryptoException("AEAD cipher only support after Java SE 7.");
    }
  }
  
  /**
   * Encrypts one AEAD message through a single JCE Cipher; the tag it produces is stored on the
   * enclosing factory, not on this object.
   */
  class AeadEncryptor extends EncryptorBase implements AeadCipher
  {
    private Cipher cipher = null;
    private byte[] iv = null;private byte[] aad = null;
    private SecretKey key = null;
    private String provider;
    
    protected AeadEncryptor(SecretKey secretKey, byte[] nonce, byte[] additionalData, int tagBits, int segmentBits, String providerId) throws CryptoException {
      super(nonce, 16, 16, 1, 1, segmentBits);
      
      aeadMode = true;
      streamMode = true;
      fipsMode = true;
      



      key = secretKey;
      iv = nonce;
      aad = additionalData;
      provider = providerId;
      
      AeadCipherFactory.this.setTagLength(tagBits);
      // Left null so the Cipher is created and initialised on the first updateCipher call, with
      // whatever IV, AAD and tag length are current then.
      cipher = null;
    }
    

    @Override
    public void reset(byte[] iv, byte[] aad, int tagBits)
      throws CryptoException
    {
      // Only the stored values change; a Cipher already initialised for a message in progress
      // keeps its old IV and AAD until doFinal clears it.
      this.iv = iv;
      this.aad = aad;
      AeadCipherFactory.this.setTagLength(tagBits);
    }
    

    @Override
    protected void unsupportedOperation()
      throws Exception
    {
      throw new CryptoException("Fips should not call encrypt.");
    }
    
    protected int updateCipher(byte[] input, int inOffset, int length, byte[] out, int outOffset)
      throws Exception
    {
      if (cipher == null) {
        String transform = "";
        
        String paramsGCMSpec = "javax.crypto.spec.GCMParameterSpec";
        
        // CCM is chosen from the factory's name, while ChaCha is recognised from the key algorithm
        // set in createEncryptor; the remaining AES names fall through to GCM.
        if (algorithmName.equals("aes-ccm"))
        {
          transform = "AES/CCM/NoPadding";
        } else if (key.getAlgorithm().equals("CHACHA")) {
          transform = "ChaCha20-Poly1305";
        } else {
          transform = "AES/GCM/NoPadding";
        }
        
        if (provider == null) {
          cipher = Cipher.getInstance(transform);
        }
        else {
          cipher = Cipher.getInstance(transform, provider);
        }
        

        // GCMParameterSpec and its (int, byte[]) constructor are looked up on every init, even for
        // ChaCha where the spec goes unused.
        Class<?> gcmSpecClass = Class.forName(paramsGCMSpec);
        Constructor paramsSpecs = gcmSpecClass.getConstructor(new Class[] { Integer.TYPE, byte[].class });
        // ChaCha20-Poly1305 takes the nonce alone; its tag is always 128 bits.
        Object params = transform.startsWith("ChaCha") ? new IvParameterSpec(iv)
            : paramsSpecs.newInstance(new Object[] { Integer.valueOf(AeadCipherFactory.this.getTagLength()), iv });
        
        // The AAD has to go in before any data is passed to update.
        cipher.init(Cipher.ENCRYPT_MODE, key, (AlgorithmParameterSpec)params);
        
        // The stored AAD array is authenticated again on every fresh init.
        Method aadUpdate = Cipher.class.getMethod("updateAAD", new Class[] { byte[].class });
        aadUpdate.invoke(cipher, new Object[] { aad });
      }
      

      // Returns how many bytes were written at outOffset, which can be fewer than length when the
      // provider buffers input.
      return cipher.update(input, inOffset, length, out, outOffset);
    }
    

    protected byte[] finishEncrypt(byte[] input, int inOffset, int length)
      throws Exception
    {
      if (inOffset + length > input.length) {
        throw new Exception("Offset and length combination goes beyond bounds of array.");
      }
      
      byte[] out = new byte[length];
      
      int ucount = updateCipher(input, inOffset, length, out, 0);
      
      AeadCipherFactory.this.tag = cipher.doFinal();
      
      // Cleared before the size check so the next message reinitialises even if that check throws.
      cipher = null;
      
      // Worked example with a 96-bit tag: length 20 and ucount 16 leave 4 bytes held back, so
      // doFinal must return 4 + 12 = 16 bytes; 16 - 12 equals 20 - 16 and the check passes.
      if (AeadCipherFactory.this.tag.length - AeadCipherFactory.this.getTagLength() / 8 != length - ucount)
      {
        throw new Exception("Tag size invalid.");
      }
      
      // the final block comes back with the tag appended; split it off
      if (ucount < length)
      {
        // In that example the first 4 bytes of the doFinal result complete out from index 16, and
        // the tag is rebuilt from the bytes that follow them.
        System.arraycopy(AeadCipherFactory.this.tag, 0, out, ucount, length - ucount);
        
        AeadCipherFactory.this.tag = CommonUtil.copyOfRange(AeadCipherFactory.this.tag, length - ucount, AeadCipherFactory.this.tag.length - (length - ucount));
      }
      
      return out;
    }
    

    @Override
    public int update(byte[] input, int inOffset, int length, byte[] output, int outOffset)
      throws Exception
    {
      return updateCipher(input, inOffset, length, output, outOffset);
    }
    

    @Override
    public byte[] doFinal(byte[] input, int inOffset, int length)
      throws Exception
    {
      return finishEncrypt(input, inOffset, length);
    }
    

    @Override
    public byte[] getTag()
    {
      return AeadCipherFactory.this.tag;
    }
    

    @Override
    public void setTag(byte[] tag) {}
  }
  

  /**
   * Decrypts one AEAD message; the expected tag comes from the factory's tag field and is checked
   * when doFinal hands it to the Cipher.
   */
  class AeadDecryptor
    extends DecryptorBase
    implements AeadCipher
  {
    private Cipher cipher = null;
    private byte[] iv = null;private byte[] aad = null;
    private SecretKey key = null;
    private String provider;
    
    protected AeadDecryptor(SecretKey secretKey, byte[] nonce, byte[] additionalData, byte[] tag, int tagBits, int segmentBits, String providerId) throws CryptoException { super(nonce, 16, 16, 1, 1, segmentBits);
      
      aeadMode = true;
      streamMode = true;
      fipsMode = true;
      

      key = secretKey;
      iv = nonce;
      aad = additionalData;
      AeadCipherFactory.this.tag = tag;
      provider = providerId;
      
      AeadCipherFactory.this.setTagLength(tagBits);
      cipher = null;
    }
    

    @Override
    public void reset(byte[] iv, byte[] aad, byte[] tag, int tagBits)
      throws CryptoException
    {
      this.iv = iv;
      this.aad = aad;
      AeadCipherFactory.this.tag = tag;
      AeadCipherFactory.this.setTagLength(tagBits);
    }
    

    @Override
    protected void unsupportedOperation()
      throws Exception
    {
      throw new CryptoException("Fips should not call decrypt.");
    }
    
    protected int updateCipher(byte[] input, int inOffset, int length, byte[] out, int outOffset)
      throws Exception
    {
      if (cipher == null) {
        String transform = "";
        String paramsGCMSpec = "javax.crypto.spec.GCMParameterSpec";
        
        if (algorithmName.equals("aes-ccm"))
        {
          transform = "AES/CCM/NoPadding";
        } else if (key.getAlgorithm().equals("CHACHA")) {
          transform = "ChaCha20-Poly1305";
        } else {
          transform = "AES/GCM/NoPadding";
        }
        
        if (provider == null) {
          cipher = Cipher.getInstance(transform);
        }
        else {
          cipher = Cipher.getInstance(transform, provider);
        }
        

        Class<?> gcmSpecClass = Class.forName(paramsGCMSpec);
        Constructor paramsSpecs = gcmSpecClass.getConstructor(new Class[] { Integer.TYPE, byte[].class });
        Object params = transform.startsWith("ChaCha") ? new IvParameterSpec(iv)
            : paramsSpecs.newInstance(new Object[] { AeadCipherFactory.this.getTagLength(), iv });
        
        // The AAD is fed in before any ciphertext.
        cipher.init(Cipher.DECRYPT_MODE, key, (AlgorithmParameterSpec)params);
        
        Method aadUpdate = Cipher.class.getMethod("updateAAD", new Class[] { byte[].class });
        aadUpdate.invoke(cipher, new Object[] { aad });
      }
      



      return cipher.update(input, inOffset, length, out, outOffset);
    }
    

    protected byte[] finishDecrypt(byte[] input, int inOffset, int length)
      throws Exception
    {
      if (inOffset + length > input.length) {
        throw new Exception("Offset and length combination goes beyond bounds of array.");
      }
      

      // A zero-length tag is accepted only when the tag length is 0.
      if ((AeadCipherFactory.this.tag.length <= 0) && (AeadCipherFactory.this.getTagLength() != 0)) {
        throw new CompressionError("Tag must be specified.");
      }
      
      String invalidCipher = "Failed to decrypt: invalid cipher/tag.";
      // The tag must be exactly tagLength / 8 bytes: a 96-bit setting needs 12 bytes, so a 16-byte
      // tag fails here with code 2001 before any decryption.
      if (AeadCipherFactory.this.getTagLength() / 8 != AeadCipherFactory.this.tag.length)
      {
        throw new CompressionError(2001, invalidCipher);
      }
      

      byte[] out = new byte[length];
      int ucount = updateCipher(input, inOffset, length, out, 0);
      

      // The tag is passed as the final input, so the Cipher sees the ciphertext followed by the
      // tag and verifies it; a mismatch makes doFinal throw.
      byte[] finalBytes = cipher.doFinal(AeadCipherFactory.this.tag);
      
      cipher = null;
      
      // A provider that holds back all plaintext until the tag is verified writes nothing during
      // update, so the doFinal result is already the whole plaintext.
      if (ucount == 0) {
        return finalBytes;
      }
      
      // Otherwise the update output comes first: 16 bytes from update and 4 from doFinal give 20
      // bytes of plaintext.
      byte[] plaintext = new byte[ucount + finalBytes.length];
      
      System.arraycopy(out, 0, plaintext, 0, ucount);
      System.arraycopy(finalBytes, 0, plaintext, ucount, finalBytes.length);
      
      return plaintext;
    }
    

    @Override
    public byte[] doFinal(byte[] input, int inOffset, int length)
      throws Exception
    {
      return finishDecrypt(input, inOffset, length);
    }
    

    @Override
    public int update(byte[] input, int inOffset, int length, byte[] output, int outOffset)
      throws Exception
    {
      return updateCipher(input, inOffset, length, output, outOffset);
    }
    

    @Override
    public byte[] getTag()
    {
      return AeadCipherFactory.this.tag;
    }
    

    @Override
    public void setTag(byte[] tag)
    {
      AeadCipherFactory.this.tag = tag;
    }
  }
}
