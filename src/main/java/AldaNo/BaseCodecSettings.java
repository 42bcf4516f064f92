package AldaNo;

/**
 * Settings of the range-coder (LZMA-style) compressor.
 */
class BaseCodecSettings {
    protected int dictionarySize;
    /** Bytes the match finder hashes: 2 or 4. */
    protected int matchFinder;
    protected boolean endMarker;
    /** 0 (fastest) to 9 (smallest). */
    protected int level = 5;

    /** Sets the dictionary size as a power of two, the match finder, and the end marker. */
    protected void configure(int dictionaryLog, int hashBytes, boolean writeEndMarker) {
        if (dictionaryLog < 12 || dictionaryLog > 30) {
            throw new IllegalArgumentException("The dictionary size must be 2^12 to 2^30 bytes.");
        }
        if (hashBytes != 2 && hashBytes != 4) {
            throw new IllegalArgumentException("The match finder hashes 2 or 4 bytes.");
        }
        dictionarySize = 1 << dictionaryLog;
        matchFinder = hashBytes;
        endMarker = writeEndMarker;
    }
}
