package AldaNo;

/** Anything that names a column of a table of the FROM clause. */
public interface ColumnReference {
	TableRef getTable();
}
