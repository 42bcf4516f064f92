package AldaNo;

/** A formatter that can also rework whole records as they are read. */
public interface RecordFormatter extends ResultFormatter {

    void formatRecord(VaultObjectRecord record) throws ConnectorException;
}
