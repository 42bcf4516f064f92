package AldaNo;

/** An error after which the same request may be sent again, at most getRetryCount() times. */
public class RetryableException extends ConnectorException {

    private int retryCount = 3;

    public RetryableException(ConnectorException cause) {
        super(cause.getCode(), cause.getMessage(), cause);
    }

    public RetryableException(String code, String message) {
        super(code, message);
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
