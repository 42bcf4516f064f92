package AldaNo;

import java.util.HashMap;

/** Columns of other tables mapped to equal columns of the table a condition is pushed to. */
public class ColumnReplacements extends HashMap<ColumnNode, ColumnNode> {
	private static final long serialVersionUID = 1L;
}
