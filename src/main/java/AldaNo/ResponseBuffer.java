/*
 * Gathers a response body in memory as its chunks arrive through write; getBytes copies out
 * everything written so far, and write and getBytes share the object's lock, so a copy never falls
 * between two chunks.
 */
package AldaNo;

import java.io.ByteArrayOutputStream;

/** Keeps a response body in memory. */
public class ResponseBuffer extends ResponseHandler {

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public ResponseBuffer() {
        // The handler's context stays null here.
        super(null);
    }

    public ResponseBuffer(ServerContext context) {
        super(context);
    }

    public synchronized void write(byte[] data, int offset, int length) {
        buffer.write(data, offset, length);
    }

    public void append(byte[] data) throws ConnectorException {
        // A null array is reported as a connector error rather than reaching write.
        if (data == null)
            throw new ConnectorException("500", "No response data to append.");
        write(data, 0, data.length);
    }

    /**
     * Each call returns a new copy, so later writes leave an earlier result unchanged.
     */
    public synchronized byte[] getBytes() {
        return buffer.toByteArray();
    }

    /** The body as UTF-8 text. */
    public String getText() {
        return TextUtil.toText(getBytes());
    }
}
