package AldaNo;

/** The kinds of join the SQL parser reads. */
public enum JoinType {
	INNER, LEFT
}
