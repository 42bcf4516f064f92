package AldaNo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads and writes local files for operations. Mode bit 2 first checks the disk access permission. */
public final class FileSaver {

    private FileSaver() {
    }

    /** A relative path is read against the working folder. */
    static File resolve(ServerContext context, String path) {
        File f = new File(path);
        return f.isAbsolute() ? f : new File(System.getProperty("user.dir"), path);
    }

    private static void check(ServerContext context, int mode, String what) throws ConnectorException {
        if ((mode & 2) != 0)
            context.getConnection().checkAccess("diskio", what);
    }

    /** The whole content of a file. */
    public static byte[] loadFile(ServerContext context, String path, int mode) throws ConnectorException, IOException {
        check(context, mode, "Reading " + path);
        File f = resolve(context, path);
        if (!f.isFile())
            throw new ConnectorException("500", "The file " + path + " does not exist.");
        InputStream in = new FileInputStream(f);
        try {
            return TextUtil.readAll(in);
        } finally {
            in.close();
        }
    }

    /** Writes data to a file, creating missing folders; append adds to an existing file. */
    public static void save(ServerContext context, byte[] data, String path, int mode, boolean append)
            throws ConnectorException {
        check(context, mode, "Writing " + path);
        File f = resolve(context, path);
        try {
            if (f.getParentFile() != null)
                f.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(f, append);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new ConnectorException("500", "Could not write the file " + path + ": " + e.getMessage(), e);
        }
    }
}
