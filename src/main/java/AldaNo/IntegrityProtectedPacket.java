/*
 * Encrypts or decrypts an integrity-protected packet body whose plaintext is a random prefix of
 * blockSize+2 bytes, then the payload, then a 22-byte trailer that verifyIntegrity reads as two
 * fixed bytes and a 20-byte digest of everything before it. In the whole-buffer paths, encrypt
 * builds and encrypts prefix, data and trailer into outputBuffer in one call, and the
 * four-argument decrypt decrypts outputBuffer, hashes all but the trailer and leaves the trailer
 * in macBuffer. The streamed path starts with initEncrypt or the three-argument decrypt, after
 * which the readData, processHistory and finish overrides move data through inputBuffer and the
 * inherited history buffer in whole cipher blocks. The last 22 bytes are held back in macBuffer so
 * the trailer never reaches the output.
 */
package AldaNo;

public class IntegrityProtectedPacket extends Packet {
    /**
     * A running hash set up by decrypt or initEncrypt, fed by each path that passes data on, and
     * finished once by encrypt, finish or verifyIntegrity.
     */
    CryptoEngine digest;
    private int version;
    private DataBuffer outputBuffer = new DataBuffer();
    private int blockSize;
    private boolean decrypting;
    private CryptoEngine cipher;
    /**
     * Holds plaintext not yet passed on: the random prefix after initEncrypt, or the bytes the key
     * check decrypted past the prefix; processHistory puts it ahead of the history once and clears
     * it.
     */
    private DataBuffer ivBuffer = new DataBuffer();
    /**
     * Collects processed bytes in readData, keeps only the trailing 22 after each call, and holds
     * the trailer that verifyIntegrity expects to be exactly 22 bytes.
     */
    private DataBuffer macBuffer = new DataBuffer();
    /**
     * 262144 is twice the 128 KiB read size; after a non-final pass fewer than blockSize bytes
     * remain, so the next full read always fits.
     */
    private byte[] inputBuffer = new byte[262144];
    /**
     * Count of unprocessed bytes at the start of inputBuffer.
     */
    private int bufferedLength;

    public IntegrityProtectedPacket() {
        setTag(18);
        // Starts at 1, the only version parseBody accepts.
        version = 1;
        decrypting = false;
        blockSize = 0;
        bufferedLength = 0;
    }

    public int getVersion() {
        ensureParsed();
        return version;
    }

    public byte[] getOutputData() {
        ensureParsed();
        return outputBuffer.getBytes();
    }

    public int getOutputLength() {
        ensureParsed();
        return outputBuffer.length();
    }

    @Override
    public int getPacketFormat() {
        return 1;
    }

    public void decrypt(byte[] key, int keyLength, int algorithm) throws CompressionError {
        int minimumLength;

        try {
            decrypting = true;

            // Initialize the decryption.
            blockSize = CryptoUtil.getBlockSizeBits(algorithm) / 8;
            byte[] iv = new byte[blockSize];
            cipher = CryptoUtil.createCipher(algorithm, key, iv, true, 4, 1);

            DataBuffer contentBuffer = new DataBuffer();
            // The prefix is blockSize random bytes plus two repeated ones, so with 16-byte blocks
            // minimumLength is 18.
            minimumLength = blockSize + 2;
            byte[] tempBuffer = null;

            // Decrypt the first block and check the key.
            int inputLength = blockSize * 2;
            tempBuffer = new byte[inputLength];
            if (isInputStreamed()) {
                int actualLength = 0;
                int length = readInput(tempBuffer, inputLength);
                // In a partial-body stream, a short first read is topped up chunk by chunk until
                // two blocks are in hand, the partial body ends, or a read returns nothing.
                if (length < inputLength && isPartialBody()) {
                    actualLength = length;
                    byte[] chunkBuffer = new byte[inputLength];
                    while (actualLength < inputLength && isPartialBody() && (length > 0)) {
                        length = readInput(chunkBuffer, inputLength - actualLength);
                        if (length <= 0)
                            break;

                        CryptoUtil.copy(chunkBuffer, 0, tempBuffer, actualLength, length);
                        actualLength += length;
                    }
                } else
                    actualLength = length;

                inputLength = CryptoUtil.min(inputLength, actualLength);
            } else {
                // When not streamed, parseBody has already put the ciphertext in outputBuffer.
                inputLength = CryptoUtil.min(inputLength, getOutputLength());
                CryptoUtil.copy(getOutputData(), 0, tempBuffer, 0, inputLength);
            }

            // Check the key quickly.
            if (inputLength < minimumLength)
                throw new CompressionError(130, "Not enough data.");

            contentBuffer.setBytes(cipher.decrypt(tempBuffer, 0, inputLength, false));
            // The last two prefix bytes must repeat the two before them: with minimumLength 18,
            // bytes 16 and 17 must equal bytes 14 and 15, the pattern initEncrypt writes. A
            // mismatch is reported as an invalid key.
            if ((contentBuffer.byteAt(minimumLength - 3) != contentBuffer.byteAt(minimumLength - 1))
                    || (contentBuffer.byteAt(minimumLength - 4) != contentBuffer.byteAt(minimumLength - 2))) {
                throw new CompressionError(130, "The key is invalid.");
            }

            digest = CryptoUtil.createDigest(2);
            // Only the prefix is hashed here; the bytes after it wait in ivBuffer and are hashed
            // when they are passed on.
            CryptoUtil.updateDigest(digest, contentBuffer.getBytes(), minimumLength);

            ivBuffer.append(contentBuffer);
            ivBuffer.removeFirst(minimumLength);

            if (isInputStreamed()) {
                // In a stream those extra bytes join macBuffer, so readData hashes and passes them
                // on along with the rest.
                macBuffer.append(ivBuffer);
                ivBuffer.clear();
            }
        } catch (Exception ex) {
            throw new CompressionError(ex, 130, CryptoUtil.getErrorMessage(130));
        }
    }

    public void decrypt(byte[] key, int keyLength, int algorithm,
                        DataBuffer decryptBuffer) throws CompressionError {
        try {
            decrypt(key, keyLength, algorithm);

            // Counts the ciphertext bytes already decrypted, the leftover plus the prefix: with
            // 16-byte blocks and a full 32-byte first read, 14 + 16 + 2 = 32.
            int consumedLength = ivBuffer.length() + blockSize + 2;
            decryptBuffer.append(ivBuffer);
            decryptBuffer.append(cipher.decrypt(getOutputData(), consumedLength,
                    getOutputLength() - consumedLength, true));

            // Everything except the last 22 bytes is hashed (the prefix already was); those 22
            // move to macBuffer and are cut from the output, ready for verifyIntegrity.
            CryptoUtil.updateDigest(digest, decryptBuffer.getBytes(),
                    decryptBuffer.length() - 22);
            macBuffer.setBytes(decryptBuffer.copyFrom(decryptBuffer.length()
                    - 22), 22);
            decryptBuffer.setLength(decryptBuffer.length() - 22);
        } catch (Exception ex) {
            throw new CompressionError(ex, 130, CryptoUtil.getErrorMessage(130));
        }
    }

    /**
     * Prepares streamed encryption; the prefix waits in ivBuffer until processHistory hashes and
     * encrypts it ahead of the data.
     */
    public void initEncrypt(byte[] key, int keyLength, int algorithm) {
        decrypting = false;
        blockSize = CryptoUtil.getBlockSizeBits(algorithm) / 8;

        DataBuffer tempBuffer = new DataBuffer();
        CryptoUtil.appendRandomBytes(tempBuffer, blockSize + 2);
        // The last two random bytes are overwritten with copies of the two before them, the
        // pattern decrypt checks.
        tempBuffer.setByteAt(tempBuffer.length() - 1,
                tempBuffer.byteAt(tempBuffer.length() - 3));
        tempBuffer.setByteAt(tempBuffer.length() - 2,
                tempBuffer.byteAt(tempBuffer.length() - 4));
        ivBuffer.append(tempBuffer);
        cipher = CryptoUtil.createCipher(algorithm, key, new byte[blockSize], false, 4, 1);
        digest = CryptoUtil.createDigest(2);
    }

    public void encrypt(byte[] key, int keyLength, int algorithm,
                        byte[] data, int offset) throws CompressionError {
        try {
            // The first offset bytes of data form the payload; prefix, payload and trailer are
            // hashed in the order they are laid out in md.
            initEncrypt(key, keyLength, algorithm);
            CryptoUtil.updateDigest(digest, ivBuffer.getBytes(), ivBuffer.length());
            CryptoUtil.updateDigest(digest, data, offset);

            byte[] hash = new byte[2];
            hash[0] = (byte) 0xD3;
            hash[1] = 0x14;
            // The two fixed bytes open the trailer and are hashed before the digest is finished
            // and appended to md.
            CryptoUtil.updateDigestTrailer(digest, hash, 2);

            ByteSequence md = new ByteSequence();
            md.append(ivBuffer.getBytes(), ivBuffer.length());
            md.append(data, offset);
            md.append(hash, 2);
            CryptoUtil.finishDigest(digest, md);

            outputBuffer.setBytes(cipher.encrypt(md.getBytes(), 0, md.length(), true));
        } catch (Exception ex) {
            throw new CompressionError(ex, 130, CryptoUtil.getErrorMessage(130));
        }
    }

    /**
     * Precondition: a decrypt path has left the 22 trailer bytes in macBuffer and digest
     * unfinished. A wrong length or wrong first two bytes counts as modified data, and success
     * clears macBuffer.
     */
    public void verifyIntegrity() throws CompressionError {
        boolean error = true;
        if (macBuffer.length() == 22 && (macBuffer.byteAt(0) == 0xD3) && (macBuffer.byteAt(1) == 0x14)) {
            try {
                // macBuffer.length() - 20 is 2, so only the two fixed bytes enter the digest; the
                // other 20 are the stored value compared below.
                CryptoUtil.updateDigestTrailer(digest, macBuffer.getBytes(), macBuffer.length() - 20);
            } catch (Exception ex) {
                throw new CompressionError(ex, 130, CryptoUtil.getErrorMessage(130));
            }

            macBuffer.removeFirst(2);
            ByteSequence digestValue = new ByteSequence();
            CryptoUtil.finishDigest(digest, digestValue);
            error = !digestValue.contentEquals(macBuffer.getBytes(), macBuffer.length());
        }

        if (error)
            throw new CompressionError(123, "The decrypted data was modified.");
        else
            macBuffer.clear();
    }

    @Override
    protected void writeBody(DataBuffer out) throws CompressionError {
        // The one-byte version comes first; a non-streamed packet with nothing encrypted yet
        // raises error 113.
        writeValue(out, version, 1);
        if (isOutputStreamed() || (outputBuffer.length() > 0))
            out.append(outputBuffer.getBytes(), outputBuffer.length());
        else
            throw new CompressionError(113, CryptoUtil.getErrorMessage(113));
    }

    @Override
    protected void parseBody() throws CompressionError {
        // For version 1 the rest of the body (length -1) is read into outputBuffer for a later
        // decrypt.
        version = readValue(1);
        if (version == 1) {
            outputBuffer.clear();
            readBody(outputBuffer, -1);
        } else {
            DataBuffer tempBuffer = new DataBuffer();
            tempBuffer.setText("Do not support version ");
            tempBuffer.append(version);
            tempBuffer.append(
                    " symmetrically encrypted integrity protected data packet.");
            throw new CompressionError(108, tempBuffer.asString());
        }
    }

    @Override
    protected void readData() throws CompressionError {
        inputPosition = 0;
        historyLength = 0; // final output history length

        // Read the encrypted input in blocks.
        int inputLength = 128 * 1024;
        byte[] tempBuffer = new byte[inputLength];
        boolean finalRead;
        int actualLength = 0;

        // A fixed-length packet is handled in one final pass; a partial-body packet turns final
        // only once getRemainingLength reaches zero.
        if (isPartialBody()) {
            // Dynamic packet.
            finalRead = false;
        } else {
            // Static packet.
            finalRead = true;
        }

        do {
            actualLength = readInput(tempBuffer, inputLength);

            // Check if we should complete the decryption processing.
            if ((finalRead == false) && (getRemainingLength() == 0)) {
                // The end of the partial body length packet has been reached.
                finalRead = true;
            }

            // Add the new input to the cached buffer, if any.
            if (actualLength > 0) {
                CryptoUtil.copy(tempBuffer, 0, inputBuffer, bufferedLength,
                        actualLength);
                bufferedLength += actualLength;
            }

            if (bufferedLength > 0) {
                try {
                    // Non-final calls take whole blocks only: with blockSize 16 and 40 bytes
                    // buffered, 32 are processed and 8 move to the front.
                    int size = bufferedLength / blockSize * blockSize;
                    // The final call takes every buffered byte, partial block included, but only
                    // while size plus historyLength stays below 131072; otherwise whole blocks are
                    // processed and the rest stays in inputBuffer.
                    if (finalRead && (size + historyLength < 131072)) {
                        if (decrypting)
                            macBuffer.append(cipher.decrypt(inputBuffer, 0, bufferedLength,
                                    true));
                        else
                            macBuffer.append(cipher.encrypt(inputBuffer, 0, bufferedLength,
                                    true));
                        bufferedLength = 0;
                    } else {
                        if (decrypting)
                            macBuffer.append(cipher.decrypt(inputBuffer, 0, size, false));
                        else
                            macBuffer.append(cipher.encrypt(inputBuffer, 0, size, false));

                        if (size < bufferedLength) {
                            CryptoUtil.copy(inputBuffer, size, inputBuffer, 0,
                                    bufferedLength - size);
                            bufferedLength -= size;
                        } else
                            bufferedLength = 0;
                    }
                } catch (Exception ex) {
                    throw new CompressionError(ex, 130, CryptoUtil.getErrorMessage(130));
                }
            }
        } while ((finalRead == false) && (macBuffer.length() <= 22) && (actualLength > 0));

        // Move everything except the trailing 22 bytes (the modification detection code) to the history.
        if (macBuffer.length() > 22) {
            // Holding 22 bytes back keeps the trailer out of the history even when it arrives
            // split across reads: 100 bytes in macBuffer give 78 to history and keep 22.
            CryptoUtil.copy(macBuffer.getBytes(), 0, historyData, historyLength,
                    macBuffer.length() - 22);
            historyLength += macBuffer.length() - 22;

            try {
                CryptoUtil.updateDigest(digest, macBuffer.getBytes(), macBuffer.length() - 22);
            } catch (CryptoError ex) {
                throw new CompressionError(ex, 130, CryptoUtil.getErrorMessage(130));
            }

            macBuffer.removeFirst(macBuffer.length() - 22);
        }
    }

    @Override
    protected void processHistory() throws CompressionError {
        DataBuffer tempBuffer = new DataBuffer();

        byte[] buffer = historyData;
        int length = historyLength;
        // The held plaintext goes ahead of the history exactly once: the prefix when encrypting,
        // or the bytes decrypted by the key check.
        if (ivBuffer.length() > 0) {
            tempBuffer.append(ivBuffer.getBytes(), ivBuffer.length());
            ivBuffer.clear();
            tempBuffer.append(historyData, historyLength);
            buffer = tempBuffer.getBytes();
            length = tempBuffer.length();
        }

        // Only whole blocks are processed; the rest stays in the history.
        int size = length / blockSize * blockSize;

        // Encrypt or decrypt the history data.
        if (size > 0) {
            byte[] outputData;
            try {
                // When decrypting, readData has already decrypted and hashed the history, so it
                // passes as it is. When encrypting, the plaintext is hashed before encryption.
                if (decrypting)
                    outputData = buffer;
                else {
                    CryptoUtil.updateDigest(digest, buffer, size);
                    outputData =
                            cipher.encrypt(buffer, 0, size, false);
                }
            } catch (Exception ex) {
                throw new CompressionError(ex, 123, CryptoUtil.getErrorMessage(123));
            }
            writeOutput(outputData, size);
        }

        // With 16-byte blocks and 50 bytes, 48 are written and 2 move to the front of historyData
        // for the next pass.
        historyLength = length - size;
        CryptoUtil.copy(buffer, size, historyData, 0, historyLength);
    }

    @Override
    protected void finish() throws CompressionError {
        // When decrypting, the rest of the history is plaintext that readData already hashed;
        // verifyIntegrity checks the trailer.
        if (decrypting) {
            // The rest of the history is written as it is, and historyLength drops to zero so
            // nothing is written twice.
            writeOutput(historyData, historyLength);
            historyLength = 0;
            return;
        }
        DataBuffer tempBuffer = new DataBuffer();

        try {
            ByteSequence md = new ByteSequence();

            // When encrypting, the remaining history and the trailer go through one final cipher
            // call, so no partial block is left over.
            if (historyLength > 0) {
                md.append(historyData, historyLength);
                CryptoUtil.updateDigest(digest, historyData, historyLength);
            }

            // Apply the hash function to the trailing packet prefix.
            byte[] hash = new byte[2];
            hash[0] = (byte) 0xD3;
            hash[1] = 0x14;
            CryptoUtil.updateDigestTrailer(digest, hash, 2);

            md.append(hash, 2);
            CryptoUtil.finishDigest(digest, md);

            tempBuffer.setBytes(cipher.encrypt(md.getBytes(), 0, md.length(), true));
        } catch (Exception ex) {
            throw new CompressionError(ex, 123, CryptoUtil.getErrorMessage(123));
        }

        writeOutput(tempBuffer.getBytes(), tempBuffer.length());
    }

    @Override
    public String toString() {
        // The text is built in textBuffer, which this method appends to after super.toString().
        super.toString();

        textBuffer.append("\r\n\tVersion: ");
        textBuffer.append(getVersion());
        textBuffer.append("\r\n\tEncrypted Data: ");
        if (isInputStreamed() || isOutputStreamed()) {
            textBuffer.append("[Dynamic Data]");

            if (isInputStreamed()) {
                textBuffer.append(", len = ");
                textBuffer.append(getRemainingLength());
            }
        } else
            CryptoUtil.appendDump(getOutputData(), getOutputLength(), textBuffer);

        return textBuffer.asString();
    }
}
