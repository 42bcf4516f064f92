package AldaNo;

/** Where a response goes: parsed into records, or written to a file as it is. */
public enum OutputMode {
    RECORDS, FILEWRITER
}
