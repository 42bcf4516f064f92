/*
 * Adaptive binary range encoder writing to an OutputStream. encodeBit codes a bit against an
 * 11-bit probability it also updates, encodeDirectBits codes even-odds bits, and shiftLow emits
 * bytes with carry handling. Call setOutput and reset first and flushBytes at the end; the static
 * price helpers give bit costs in 1/64-bit units.
 */
package AldaNo;

import java.io.IOException;
import java.io.OutputStream;

public class RangeEncoder {

	OutputStream out;
	long low;
	int range;
	int cacheSize;
	int cache;
	long bytesWritten;

	public void setOutput(OutputStream out) {
		this.out = out;
	}

	public void releaseOutput() {
		this.out = null;
	}

	public void reset() {
		this.bytesWritten = 0;
		this.low = 0;
		// -1 is 0xFFFFFFFF, the full range, since range is handled as unsigned.
		this.range = -1;
		this.cacheSize = 1;
		this.cache = 0;
	}

	public void flushBytes() throws IOException {
		for (int i = 0; i < 5; i++)
			shiftLow();
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void shiftLow() throws IOException {
		int lowHi = (int) (low >>> 32);
		// Writes the cached byte plus any carry from bit 32, then each deferred 0xFF byte, which a
		// carry turns into 0x00; a top byte of 0xFF without carry is deferred by growing
		// cacheSize.
		if (lowHi != 0 || low < 0xFF000000L) {
			bytesWritten += cacheSize;
			int temp = cache;
			do {
				out.write(temp + lowHi);
				temp = 0xFF;
			} while (--cacheSize != 0);
			cache = (int) (low) >>> 24;
		}
		cacheSize++;
		low = (low & 0x00FFFFFF) << 8;
	}

	public void encodeDirectBits(int value, int numTotalBits) throws IOException {
		for (int i = numTotalBits - 1; i >= 0; i--) {
			range >>>= 1;
			if (((value >>> i) & 1) == 1)
				low += range;
			if (((range & kTopMask)) == 0) {
				range <<= 8;
				shiftLow();
			}
		}
	}

	public long getProcessedSize() {
		// Counts written bytes, deferred bytes and the 4 bytes still held in low.
		return cacheSize + bytesWritten + 4;
	}

	private static final int kNumMoveBits = 5;
	private static final int kNumBitModelTotalBits = 11;
	private static final int kBitModelTotal = 1 << kNumBitModelTotalBits;

	private static final int kTopMask = 0xFF000000;
	private static final int kNumBitPriceShiftBits = 6;

	private static int priceTable[] = new int[512];
	static {
		// prices indexed by probability >>> 2
		final int kNumBits = 9;
		// Example: getPrice0(1024) reads priceTable[256] = 64, one bit; index 1 (probability
		// 4/2048) costs 8*64 + 64 = 576, nine bits.
		for (int i = kNumBits - 1; i >= 0; i--) {
			int start = (1 << (kNumBits - i - 1));
			int end = (1 << (kNumBits - i));
			for (int j = start; j < end; j++)
				priceTable[j] = (i << kNumBitPriceShiftBits)
						+ (((end - j) << kNumBitPriceShiftBits) >>> (kNumBits - i - 1));
		}
	}

	public static void initProbs(short[] probs) {
		for (int i = 0; i < probs.length; i++)
			probs[i] = kBitModelTotal >> 1;
	}

	public void encodeBit(short[] probs, int index, int symbol) throws IOException {
		short prob = probs[index];
		// prob is the chance of a 0 out of 2048; symbol 0 keeps the lower newBound part and moves
		// prob 1/32 closer to 2048, while symbol 1 raises low and lowers prob.
		int newBound = (range >>> kNumBitModelTotalBits) * prob;
		if (symbol == 0) {
			range = newBound;
			prob += (kBitModelTotal - prob) >>> kNumMoveBits;
		} else {
			low += newBound & 0xFFFFFFFFL;
			range -= newBound;
			prob -= (prob) >>> kNumMoveBits;
		}
		probs[index] = prob;
		if ((range & kTopMask) == 0) {
			range <<= 8;
			shiftLow();
		}
	}

	public static int getPrice(int prob, int symbol) {
		// For symbol 1, (prob - 1) ^ -1 equals -prob, so the index matches getPrice1; for symbol 0
		// it matches getPrice0.
		return priceTable[((prob - symbol ^ -symbol) & (kBitModelTotal - 1)) >>> 2];
	}

	public static int getPrice0(int prob) {
		return priceTable[prob >>> 2];
	}

	public static int getPrice1(int prob) {
		return priceTable[(kBitModelTotal - prob) >>> 2];
	}

}
