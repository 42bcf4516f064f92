/*
 * Callback interface for status, connect, warning, error, progress, detail, entry, entry-list,
 * entry-range, certificate and plain message events; it declares only signatures, so all behavior
 * rests with each implementer.
 */
package AldaNo;

public interface EventSink {

	void onStatus(int total, String message);

	void onConnect(String message, int total, String identifier);

	void onWarning(int history, String path);

	void onError(int date, String item);

	void onProgress(String message, int total);

	void onDetail(int line, String ranges, String message);
	
	void onEntryList(String message, int total, String action, int order, String listener, int[] ranges);
	
	void onEntry(String range, int index, String delta, int total, String exception);

	void onEntryRange(String message, int total, String action, int order, String listener, int count, int max);

	/**
	 * options is an array, so an implementer can write values into it for the caller to read.
	 */
	void onCertificate(byte[] type, String range, String exception, String direction, boolean[] options);

	void onMessage(String message);

}
