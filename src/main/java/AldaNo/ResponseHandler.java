package AldaNo;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Receives the body of an HTTP response as HttpExecutor reads it, and afterwards turns it into
 * records for a request handler (or an error).
 */
public abstract class ResponseHandler {

    protected ServerContext context;
    protected int status;
    protected String contentType;

    protected ResponseHandler(ServerContext context) {
        this.context = context;
    }

    /** The response starts: its status and content type. */
    public void begin(int status, String contentType, Hashtable<String, String> headers) throws IOException {
        this.status = status;
        this.contentType = contentType;
    }

    public abstract void write(byte[] data, int offset, int length) throws IOException;

    /** The body is complete; called once, after the exchange is closed. */
    public void end() throws IOException {
    }

    /**
     * Hands the response's records to sink, or reports its error through owner.handleError. This
     * base reports error statuses and has no records.
     */
    public void finish(ApiRequestHandler owner, RequestHandler sink) throws ConnectorException {
        if (status >= 400)
            owner.handleError(new ConnectorException(String.valueOf(status), "The server answered with HTTP status " + status + "."));
    }

    public boolean isJson() {
        return contentType != null && contentType.toLowerCase().contains("json");
    }
}
