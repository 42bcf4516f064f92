/*
 * Saves a download to a local file. begin opens the file only for a status below 300, write
 * streams each chunk to it and counts the bytes, end closes it and raises any write failure, and
 * finish reports either an error or one record. A body with any other status goes to the inherited
 * buffer, which finish reads for an error message.
 */
package AldaNo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Writes a successful response body to a file as it arrives; an error body is kept in memory and
 * reported. The one record it gives names the file and the number of bytes written.
 */
public class FileResponseHandler extends ResponseBuffer {

    private final File file;
    private OutputStream out;
    private long written;
    private IOException failure;

    public FileResponseHandler(ServerContext context, String location) throws ConnectorException {
        super(context);
        // The disk access check runs before the path is resolved, so a refused download touches no
        // file.
        context.getConnection().checkAccess("diskio", "Downloading to " + location);
        file = FileSaver.resolve(context, location);
    }

    public void begin(int status, String contentType, Hashtable<String, String> headers) throws IOException {
        super.begin(status, contentType, headers);
        if (status < 300) {
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            // Opening the stream empties any existing file at that path.
            out = new FileOutputStream(file);
        }
    }

    public void write(byte[] data, int offset, int length) {
        if (failure != null)
            return;
        // No stream means the status was 300 or more; the body is buffered so finish can read the
        // error text.
        if (out == null) {
            super.write(data, offset, length);
            return;
        }
        try {
            out.write(data, offset, length);
            written += length;
        } catch (IOException e) {
            // The rest is dropped and end() reports the failure, so no partial file is left.
            failure = e;
            try {
                out.close();
            } catch (IOException ignored) {
                // already failing
            }
            out = null;
            file.delete();
        }
    }

    public void end() throws IOException {
        if (out != null)
            out.close();
        if (failure != null)
            throw new IOException("Could not write " + file + ": " + failure.getMessage(), failure);
    }

    public void finish(ApiRequestHandler owner, RequestHandler sink) throws ConnectorException {
        if (status >= 400) {
            String message = null;
            if (isJson()) {
                JsonPath p = new JsonPath();
                p.config("StringProcessingOptions=3");
                p.setInputData(getText());
                // Takes the message of the first entry in the errors array; when there is none,
                // the status text below is used.
                p.setXPath("/json/errors/[1]/message");
                message = p.getXText();
            }
            owner.handleError(new ConnectorException(String.valueOf(status),
                    TextUtil.defaultIfEmpty(message, "The download failed with HTTP status " + status + ".")));
            return;
        }
        // written counts only the bytes that reached the file, so the record gives the saved size.
        VaultObjectRecord r = new VaultObjectRecord();
        r.set("downloadlocation", file.getPath());
        r.set("bytes", String.valueOf(written));
        sink.handle(null, r);
    }
}
