/*
 * Declares the log callbacks an engine's events arrive through. Every method returns void, so a
 * listener only receives event data and sends nothing back. Some callbacks take the event code as
 * an int and others as a String, so a relay must keep each method's types as declared.
 */
package AldaNo;

/** The log events a SessionEngine raises; ForwardingEventHandler relays them to an EventHandler. */
public interface EngineEventListener {

    void logFourStrings(String code, String str1, String str2, String str3);

    void logIntCode(int code);

    void logIntAndString(int code, String str1);

    void logStringPair(String code, String str1);

    void logIntAndStrings(int code, String str1, String str2);

    void logWarningPair(String code, String str1);

    void logRecord(String severity, String module, String method, long time, String logicalThread, String os, String logTraceCode, String message, String logMessage, boolean plaintext, boolean ei);

    void logInfoPair(String code, String str1);

    void logNumericRow(int integers, long strings, long count, int severity);

    void logBinaryRow(byte[] string, String types, String strings, String extra, boolean[] nullians);

    void logMessage(String str1);

    void logCount(int count);

    void logBinaryEvent(int code, long integer, int format, byte[] data);
}
