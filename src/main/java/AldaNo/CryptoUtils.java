/*
 * Static helpers that encrypt, decrypt and hash data. encrypt and decrypt both bring the password
 * to exactly 16 characters before configuring the block cipher: longer passwords are rejected and
 * shorter ones are padded. encrypt returns the cipher output as encoded text, and decrypt decodes
 * that text form back to raw bytes. A failure inside either cipher run is rethrown as a plain
 * Exception that carries the underlying message.
 */
package AldaNo;

public class CryptoUtils {
	static private ByteStream cipherHelper = new ByteStream();
	static public String encrypt(String password, byte[] data) throws Exception {
		if (password.length() > 16) {
			throw new Exception("The password of encrypt should be less than 16 bit.");
		}
		if (password.length() < 16) {
			// The length check counts characters, so "abc" becomes "abc" followed by 13 spaces.
			password = padRight(password, ' ', 16);
		}
		
		try {
			BlockCipher cipher = new BlockCipher();
			byte[] keyBytes= TextUtil.getBytes(password, "utf-8");
			cipher.setKeyBytes(keyBytes, 0, keyBytes.length);
			cipher.setMode(1);
			cipher.setPadding(0);
			cipher.setInput(data);
			cipher.encrypt();
			return TextUtil.encodeBytes(cipher.getOutput());
		} catch (Exception ex) {
			throw new Exception("Unable to decrypt value: " + ex.getMessage());
		}
	}
	
	static public byte[] decrypt(String password, String encrypted) throws Exception {
		if (password.length() > 16) {
			throw new Exception("The password of decrypt should be less than 16 bit.");
		}
		if (password.length() < 16) {
			password = padRight(password, ' ', 16);
		}
		
		try {
			BlockCipher cipher = new BlockCipher();
			cipher.setMode(1);
			cipher.setPadding(0);
			cipher.setPassword(password);
			cipher.setInput(TextUtil.decodeBytes(encrypted));
			cipher.decrypt();
			return cipher.getOutput();
		} catch (Exception ex) {
			throw new Exception("Unable to decrypt value: " + ex.getMessage());
		}
	}
	
	/**
	 * Appends the padding character one at a time until the string has n characters; a string that
	 * already has n or more comes back unchanged.
	 */
	static private String padRight(String s, char paddingChar, int n) {
	    while (s.length() < n) 
	        s = s + paddingChar;
	    return s;
	}
	
	
	/**
	 * Computes the digest of the data; the SHA-n names are mapped to the names the hasher expects.
	 */
	static public byte[] digest(String hashAlgorithm, byte[] secretData) throws CryptoException{
		try {
			MessageHasher digest = new MessageHasher();
			// Hyphenated SHA names are matched case-insensitively and rewritten without the
			// hyphen, so "sha-256" becomes "SHA256"; any other name passes through as given.
			if(TextUtil.equalsIgnoreCase(hashAlgorithm, "SHA-1")){
				hashAlgorithm = "SHA1";
			}
			else if(TextUtil.equalsIgnoreCase(hashAlgorithm, "SHA-256")){
				hashAlgorithm = "SHA256";
			}
			else if(TextUtil.equalsIgnoreCase(hashAlgorithm, "SHA-384")){
				hashAlgorithm = "SHA384";
			}
			else if(TextUtil.equalsIgnoreCase(hashAlgorithm, "SHA-512")){
				hashAlgorithm = "SHA512";
			}
			// Output encoding is switched off, so getHash returns the raw digest bytes.
			digest.setEncodeOutput(false);
			digest.setAlgorithm(hashAlgorithm);
			digest.setInput(secretData);
			digest.compute();
			return digest.getHash();
		} catch (Exception ex) {
			// Any failure while hashing, including an algorithm the hasher rejects, surfaces as
			// CryptoException.
			throw new CryptoException(ex);
		}
	}
}
