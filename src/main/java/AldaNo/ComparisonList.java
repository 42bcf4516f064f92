package AldaNo;

import java.util.ArrayList;

/** The comparisons that tie one column of a later table to values of earlier tables. */
public class ComparisonList extends ArrayList<PropagatedComparison> {
	private static final long serialVersionUID = 1L;
}
