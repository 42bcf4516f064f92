package AldaNo;

/** Told of the steps of an HTTP exchange run by HttpExecutor. */
public interface HttpListener {

    void onPath(int type, String path);

    void onError(String errorCode, int errorLine, String errorString);

    /** The status line: code and reason. */
    void onStatus(int statusCode, String reason);

    void onStatusCode(int statusCode);

    void onContentInfo(int contentLength, String xHttpSessionId);

    void onErrorMessage(String errorType, String errorMessage);

    /** One response header, numbered from 1. */
    void onHeader(int index, String name, String value);

    void onFlags(String key, boolean[] value);

    void onField(String key, String value, String dataType, String sourceType, String errorString, boolean info);

    void onBinaryData(byte[] buffer, String region, String subRegion, String facility, boolean[] flags);

    void onFacility(String facility);

    /** The exchange is over; the final status code. */
    void onFinished(int statusCode);

    /** A request is about to be sent: its URL and method. */
    void onRequest(String url, int statusCode, String method);

    /** A chunk of the body; kind 1 marks response body data. */
    void onData(int kind, long totalLength, int length, byte[] data);
}
