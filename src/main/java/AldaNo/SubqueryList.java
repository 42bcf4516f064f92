package AldaNo;

import java.util.ArrayList;

/** Subqueries met while matching a condition; they are run apart, never pushed with it. */
public class SubqueryList extends ArrayList<QueryNode> {
	private static final long serialVersionUID = 1L;
}
