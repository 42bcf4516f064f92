package AldaNo;

/** The reader a source definition uses when it needs no special one. */
public class DefaultRowSetReader implements RowSetReader {
}
