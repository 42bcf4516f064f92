package AldaNo;

/** What a log line is about; written in front of the message. */
public enum LogCategory {
    CONNECTION
}
