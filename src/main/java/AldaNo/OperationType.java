package AldaNo;

/** What a table operation does: read rows, read deleted rows, or run a procedure. */
public enum OperationType {
    SELECT, GETDELETED, EXECUTE
}
