package AldaNo;

/** Shapes how values of a result are written out. */
public interface ResultFormatter {

    /** The text to show for a column's value. */
    String formatValue(ColumnInfo column, String value);
}
