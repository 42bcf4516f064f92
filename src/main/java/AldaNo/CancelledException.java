package AldaNo;

/** A call stopped because it was cancelled (aborted by its consumer). */
public class CancelledException extends ConnectorException {

    public CancelledException(Throwable cause) {
        super("rsb:cancelled", cause == null ? "The call was cancelled." : "The call was cancelled: " + TextUtil.getMessage(cause), cause);
    }
}
