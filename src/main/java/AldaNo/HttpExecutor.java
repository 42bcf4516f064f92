/*
 * Sends one request and routes its answer. Callers set the listener, the response handler and any
 * form parts, then call execute, then read getStatus, getContentType and getHeaders, and finally
 * call close. execute builds the body and sends it, and keeps the connection and the status in
 * fields. readResponse reads those fields to collect the headers and stream the body. The listener
 * hears each step, and the body goes to exactly one of three places: the error buffer, the
 * request's output stream or the handler.
 */
package AldaNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Sends one HttpRequest with HttpURLConnection. Form parameters and files make it a multipart
 * POST. The response body goes to the request's output stream (successful, non-JSON answers) or
 * to the response handler, and chunk by chunk to the listener. A failed answer that is not JSON
 * becomes a ConnectorException; a JSON one is left to the caller, which reads its error.
 */
public class HttpExecutor {

    private final HttpRequest request;
    private HttpListener listener;
    private ResponseHandler handler;
    /**
     * Each part is {name, text} or {name, bytes, fileName}; a byte[] in slot 1 is what marks a
     * file when the body is built.
     */
    private final Vector<Object[]> parts = new Vector<Object[]>();
    private HttpURLConnection connection;
    private int status;
    private String contentType;
    private final Hashtable<String, String> headers = new Hashtable<String, String>();

    public HttpExecutor(HttpRequest request) {
        this.request = request;
    }

    public void setListener(HttpListener listener) {
        this.listener = listener;
    }

    public void setResponseHandler(ResponseHandler handler) {
        this.handler = handler;
    }

    /** A text field of a multipart form. */
    public void addParameter(String name, String value) {
        parts.add(new Object[] { name, value == null ? "" : value });
    }

    /** A file of a multipart form. */
    public void addFile(String name, String fileName, byte[] data) {
        parts.add(new Object[] { name, data, fileName });
    }

    public void execute() throws IOException, ConnectorException {
        String url = request.getUrl();
        if (TextUtil.isEmpty(url))
            throw new ConnectorException("500", "No URL is set for the request.");
        // Any part forces POST. Without parts, GET and DELETE send no body even if the request
        // holds one.
        String method = parts.isEmpty() ? request.getMethod() : "POST";
        byte[] body = null;
        String type = request.getContentType();
        if (!parts.isEmpty()) {
            // The boundary changes with each call, so two forms built one after the other differ.
            // For example, a nanoTime of 255 gives "----vaultff".
            String boundary = "----vault" + Long.toHexString(System.nanoTime());
            body = multipart(boundary);
            type = "multipart/form-data; boundary=" + boundary;
        } else if (!method.equals("GET") && !method.equals("DELETE"))
            body = request.getBody();
        if (listener != null)
            listener.onRequest(url, 0, method);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Seconds become milliseconds, so 60 gives 60000. A negative value is clamped to 0,
            // which HttpURLConnection treats as no timeout.
            connection.setConnectTimeout(Math.max(0, request.getTimeout()) * 1000);
            connection.setReadTimeout(Math.max(0, request.getTimeout()) * 1000);
            connection.setRequestMethod(method);
            connection.setInstanceFollowRedirects(true);
            if (request.getAccept() != null)
                connection.setRequestProperty("Accept", request.getAccept());
            // These are set after Accept, so an "Accept" entry in the request's headers replaces
            // the accept setting.
            for (String[] h : request.getHeaders())
                connection.setRequestProperty(h[0], h[1]);
            if (body != null) {
                connection.setDoOutput(true);
                if (type != null)
                    connection.setRequestProperty("Content-Type", type);
                // This must come before getOutputStream; the body is sent with a Content-Length of
                // exactly body.length.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            status = connection.getResponseCode();
        } catch (IOException e) {
            if (listener != null)
                listener.onError("500", 0, TextUtil.getMessage(e));
            throw new ConnectorException("500", "The request to " + url + " failed: " + TextUtil.getMessage(e), e);
        }
        readResponse();
    }

    private void readResponse() throws IOException, ConnectorException {
        contentType = connection.getContentType();
        if (listener != null) {
            listener.onStatusCode(status);
            listener.onStatus(status, connection.getResponseMessage());
        }
        // HttpURLConnection gives index 0 to the status line with a null key, so the loop starts
        // at 1 and stops at the first null key. A repeated header keeps its last value in the
        // table.
        for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
            headers.put(connection.getHeaderFieldKey(i).toLowerCase(), connection.getHeaderField(i));
            if (listener != null)
                listener.onHeader(i, connection.getHeaderFieldKey(i), connection.getHeaderField(i));
        }
        boolean json = contentType != null && contentType.toLowerCase().contains("json");
        // The error stream can be null, for example when there is no body; then nothing is read
        // and the handler gets begin and end only.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        // A 2xx non-JSON body goes to the output stream if one is set. A JSON body, a 3xx body, or
        // a 2xx body with no stream goes to the handler. A 4xx/5xx non-JSON body is buffered.
        OutputStream target = status < 300 && !json ? request.getOutputStream() : null;
        ByteArrayOutputStream errorBody = status >= 400 && !json ? new ByteArrayOutputStream() : null;
        if (handler != null)
            handler.begin(status, contentType, headers);
        long total = 0;
        if (in != null) {
            try {
                byte[] chunk = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(chunk)) > 0) {
                    total += n;
                    if (listener != null)
                        listener.onData(1, total, n, java.util.Arrays.copyOf(chunk, n));
                    if (errorBody != null)
                        errorBody.write(chunk, 0, n);
                    else if (target != null)
                        target.write(chunk, 0, n);
                    else if (handler != null)
                        handler.write(chunk, 0, n);
                }
            } finally {
                in.close();
            }
        }
        if (handler != null)
            handler.end();
        if (listener != null)
            listener.onFinished(status);
        // The body text is added only when it is 1 to 499 characters after trimming. For example,
        // a 404 with body "missing" gives "The server answered 404 Not Found: missing".
        if (errorBody != null) {
            String text = TextUtil.toText(errorBody.toByteArray()).trim();
            throw new ConnectorException(String.valueOf(status), "The server answered " + status + " "
                    + TextUtil.defaultIfEmpty(connection.getResponseMessage(), "") + (text.length() > 0 && text.length() < 500 ? ": " + text : "."));
        }
    }

    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] p : parts) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
            if (p[1] instanceof byte[])
                head.append("; filename=\"").append(String.valueOf(p[2]).replace("\"", "")).append("\"\r\n")
                        .append("Content-Type: application/octet-stream");
            head.append("\r\n\r\n");
            out.write(TextUtil.toBytes(head.toString()));
            out.write(p[1] instanceof byte[] ? (byte[]) p[1] : TextUtil.toBytes((String) p[1]));
            out.write(TextUtil.toBytes("\r\n"));
        }
        // The boundary followed by "--" closes the form.
        out.write(TextUtil.toBytes("--" + boundary + "--\r\n"));
        return out.toByteArray();
    }

    /** Releases the connection. */
    public void close() {
        // connection is null when execute failed before opening it, or was never called.
        if (connection != null)
            connection.disconnect();
    }

    public int getStatus() {
        return status;
    }

    public String getContentType() {
        return contentType;
    }

    /** Response headers by lower-case name. */
    public Hashtable<String, String> getHeaders() {
        return headers;
    }
}
