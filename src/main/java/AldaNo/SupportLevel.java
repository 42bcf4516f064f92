package AldaNo;

/** How much of a query a source takes: nothing, the parts its dialect lists, or all of it. */
public enum SupportLevel {
	None, Partial, Full
}
