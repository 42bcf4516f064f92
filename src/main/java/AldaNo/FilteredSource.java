package AldaNo;

/** A record source that shows only some of the fields of the source it wraps. */
interface FilteredSource extends RecordSource {

    FieldInfo[] getFields() throws Exception;

    /** The field count of the unfiltered source. */
    int getTotalFieldCount();

    int getRecordNumber() throws Exception;
}
