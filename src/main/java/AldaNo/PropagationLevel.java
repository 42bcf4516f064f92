package AldaNo;

/**
 * How values found in earlier tables of a join may restrict a later one, weakest first:
 * not at all, as a filter on the fetched rows, or as keys that drive the fetch (equality).
 */
public enum PropagationLevel {
	Inactive, ValuePropagation, Optimized
}
