/*
 * Decrypts a stream encrypted with the traditional ZIP scheme. The constructor consumes the
 * 12-byte header, then each read decrypts bytes and feeds the plaintext back into the shared key
 * state, so bytes must be read strictly in stream order.
 */
package AldaNo;

import java.io.IOException;
import java.io.InputStream;

class ZipDecryptStream extends InputStream
{
	InputStream source;
	ZipCryptoKeys crypto;
	long crc, modTime;
	
	public ZipDecryptStream(InputStream stream, byte[] password, long crc, long modTime) throws IOException, CompressionError
	{
		source = stream;
		crypto = new ZipCryptoKeys(password);
		this.crc = crc;
		this.modTime = modTime;
		
		readHeader();
	}
	
	// Reads the 12-byte encryption header; its last byte checks the password
	private void readHeader() throws IOException, CompressionError
	{
		for (int i = 0; i < 12; i++)
		{
			int cipherByte = source.read();
			
			if (i == (12 - 1))
			{
				byte check = (byte) (cipherByte ^ (crypto.decryptByte()));
				// The check byte may equal either the top byte of the CRC or bits 8 to 15 of the
				// modification time; for crc 0x1A2B3C4D that is 0x1A, and for modTime 0x5E21 it is
				// 0x5E.
				byte crcCheck = (byte)(crc >> 24);
				byte timeCheck = (byte)(modTime >> 8);
				if (check != crcCheck && check != timeCheck)
				{
					throw new CompressionError(105, "The password supplied is incorrect.");
				}
			}
			
			crypto.updateKeys((byte)(cipherByte ^ (crypto.decryptByte())));
		}
	}
		
	@Override
	public int read() throws IOException
	{
		int cipherByte = source.read();
		
		if (cipherByte == -1)
			return -1;
		
		int temp = (cipherByte & 0xff) ^ (crypto.decryptByte());
		
		crypto.updateKeys((byte)temp);
		
		return temp & 0xff;
	}
	
	@Override
	public int read(byte b[], int off, int len) throws IOException
	{
		int count = source.read(b, off, len);
		for (int i = 0; i < count; i++)
		{
			b[off + i] = (byte)((b[off + i] & 0xff) ^ (crypto.decryptByte())); 
			crypto.updateKeys(b[off + i]);
		}
		
		return count;
	}
}
