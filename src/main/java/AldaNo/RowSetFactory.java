package AldaNo;

/** Makes the row sets of a source. */
public interface RowSetFactory {
}
