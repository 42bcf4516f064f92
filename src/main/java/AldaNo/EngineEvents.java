package AldaNo;

/**
 * The events a crypto engine reports to its wrapper.
 */
public interface EngineEvents {

    void fireInfo(int err, String msg);

    void fireWarning(int err, String msg);

    void fireError(int err, String msg);

    /** The listener answers in results[0]. */
    void fireConfirm(String src, boolean[] results);

    void fireItemComplete(String fileName, String utime, String ctime, String atime, String message, boolean success);

    void fireVerify(byte[] buffer, String stage, String command, String fileSize, boolean[] results);

    void fireLog(String text);

    void fireProgress(int which, long pct, int len, byte[] str);
}
