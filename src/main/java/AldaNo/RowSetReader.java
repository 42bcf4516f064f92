package AldaNo;

/** Reads the rows of a SourceDefinition. */
public interface RowSetReader {
}
