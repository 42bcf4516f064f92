package AldaNo;

import java.util.Vector;

/**
 * A request built from a request record (url, requesttype, postdata, contenttype, accept,
 * downloadlocation) plus the columns to read from its response (name and JSON path).
 */
public class HttpRequestConfig extends HttpRequest {

    private OutputMode outputMode = OutputMode.RECORDS;
    private final Vector<String[]> columns = new Vector<String[]>();

    public HttpRequestConfig() {
    }

    public HttpRequestConfig(DataItem record, int timeoutSeconds) {
        setTimeout(timeoutSeconds);
        setUrl(record.get("url"));
        setMethod(TextUtil.defaultIfEmpty(record.get("requesttype"), "get"));
        if (!getMethod().equals("GET"))
            setBody(record.get("postdata"));
        setContentType(record.get("contenttype"));
        setAccept(TextUtil.defaultIfEmpty(record.get("accept"), "application/json"));
        // Only a GET downloads: a procedure's login record carries its DownloadLocation input too.
        if (!TextUtil.isEmpty(record.get("downloadlocation")) && getMethod().equals("GET"))
            outputMode = OutputMode.FILEWRITER;
    }

    public OutputMode getOutputMode() {
        return outputMode;
    }

    public void setOutputMode(OutputMode mode) {
        outputMode = mode;
    }

    /** Reads a column from the response: its name and the JSON path of its value. */
    public void addColumn(String name, String path) {
        columns.add(new String[] { name, path });
    }

    public Vector<String[]> getColumns() {
        return columns;
    }
}
