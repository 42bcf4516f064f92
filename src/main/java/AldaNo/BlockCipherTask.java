package AldaNo;

/**
 * A block cipher job over a slice of data that can run on a worker thread; subclasses set the
 * options and do the work in runTask.
 */
abstract class BlockCipherTask implements Runnable {
    protected boolean padding;
    protected boolean encrypt;
    protected boolean chained;
    /** Bytes per block and per unit, and the feedback segment in bytes. */
    protected final int unitSize;
    protected final int segmentSize;
    protected final Buffer buffer;
    private Exception error;

    /** The slice a task transforms and its result; it reads the task's options. */
    final class Buffer {
        final byte[] data;
        final int offset;
        final int length;
        final int blockSize;
        byte[] output;

        Buffer(byte[] data, int offset, int length, int blockSize) {
            this.data = data;
            this.offset = offset;
            this.length = length;
            this.blockSize = blockSize;
        }

        boolean padding() {
            return padding;
        }

        boolean encrypt() {
            return encrypt;
        }

        boolean chained() {
            return chained;
        }
    }

    protected BlockCipherTask(byte[] data, int blockSize, int unitSize, int offset, int length, int segmentSize) {
        this.unitSize = unitSize;
        this.segmentSize = segmentSize;
        buffer = new Buffer(data, offset, length, blockSize);
    }

    protected abstract void runTask() throws Exception;

    /** Runs the task; a failure is kept for getOutput. */
    public void run() {
        try {
            runTask();
        } catch (Exception e) {
            error = e;
        }
    }

    /** The transformed data, or the failure of the run. */
    public byte[] getOutput() throws Exception {
        if (error != null) {
            throw error;
        }
        return buffer.output;
    }
}
