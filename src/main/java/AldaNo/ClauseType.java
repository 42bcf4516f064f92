package AldaNo;

/** The clause of a SELECT a node came from; a dialect lists what it takes per clause. */
public enum ClauseType {
	Select, Where, GroupBy, Having, OrderBy, Distinct
}
