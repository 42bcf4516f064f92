package AldaNo;

/** Finds a column of one table that is equal to a column of another through the joins. */
public interface ColumnResolver {
	/** A column of target equal to lookup, or null. */
	ColumnNode resolve(ColumnNode lookup, TableRef target);
}
