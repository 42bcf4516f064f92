/*
 * Reads one value and accepts it as a SASL code only between 0 and 4; otherwise it throws error
 * 600.
 */
package AldaNo;

class SaslCodeReader extends CompressedBufferReader {
    public int readSaslCode() throws CompressionError {
        int value = toInt(readValue(0));

        if (value >= 0 && value <= 4) {
            return value;
        }
        throw new CompressionError(600, "Invalid SASL Code.");
    }
}
