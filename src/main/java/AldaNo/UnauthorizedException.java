package AldaNo;

/** The server refused the session or the credentials; retrying the same request cannot help. */
public class UnauthorizedException extends ConnectorException {

    public UnauthorizedException(String code, String message) {
        super(code, message);
    }
}
