package AldaNo;

/** Direction of one ORDER BY key. */
public enum SortDirection {
	Asc, Desc
}
