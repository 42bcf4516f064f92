package AldaNo;

/** A source of records with a fixed set of fields. */
interface RecordSource {

    /** Starts the source again from its first record. */
    void reset() throws Exception;

    int getFieldCount();
}
