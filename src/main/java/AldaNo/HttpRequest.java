package AldaNo;

import java.io.OutputStream;
import java.util.Vector;

/** The description of one HTTP request: URL, method, headers, body, timeout, and where a body goes. */
public class HttpRequest {

    private String url;
    private String method = "GET";
    private String contentType;
    private String accept;
    private byte[] body;
    private int timeoutSeconds;
    private OutputStream outputStream;
    private final Vector<String[]> headers = new Vector<String[]>();

    public HttpRequest() {
    }

    /** A request with the transport settings of a record: its timeout (seconds), from options first. */
    public HttpRequest(DataItem settings, DataItem options) {
        String timeout = options != null ? options.get("timeout") : null;
        timeoutSeconds = TextUtil.toInt(TextUtil.coalesce(timeout, settings == null ? null : settings.get("timeout")), 60);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method == null ? "GET" : method.toUpperCase();
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getAccept() {
        return accept;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(String text) {
        body = text == null ? null : TextUtil.toBytes(text);
    }

    public String getBodyText() {
        return body == null ? null : TextUtil.toText(body);
    }

    public int getTimeout() {
        return timeoutSeconds;
    }

    public void setTimeout(int seconds) {
        timeoutSeconds = seconds;
    }

    /** A body of a successful response is written here instead of to the response handler. */
    public void setOutputStream(OutputStream out) {
        outputStream = out;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /** Sets a header, replacing one of the same name. */
    public void addHeader(String name, String value) {
        for (String[] h : headers)
            if (h[0].equalsIgnoreCase(name)) {
                h[1] = value;
                return;
            }
        headers.add(new String[] { name, value });
    }

    public String getHeader(String name) {
        for (String[] h : headers)
            if (h[0].equalsIgnoreCase(name))
                return h[1];
        return null;
    }

    public Vector<String[]> getHeaders() {
        return headers;
    }

    /** Vault takes the session id as the Authorization header. */
    public void setSessionId(String sessionId) {
        if (!TextUtil.isEmpty(sessionId))
            addHeader("Authorization", sessionId);
    }
}
