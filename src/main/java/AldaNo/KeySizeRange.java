package AldaNo;

/**
 * Sizes in bits that a cipher allows: min to max in steps of step (step 0 allows min alone).
 */
class KeySizeRange {
    final int min;
    final int max;
    final int step;

    KeySizeRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    boolean contains(int bits) {
        if (bits < min || bits > max) {
            return false;
        }
        return step == 0 ? bits == min : (bits - min) % step == 0;
    }

    /** Whether one of the ranges holds the size; no ranges means any size. */
    static boolean anyContains(KeySizeRange[] ranges, int bits) {
        if (ranges == null) {
            return true;
        }
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i].contains(bits)) {
                return true;
            }
        }
        return false;
    }
}
