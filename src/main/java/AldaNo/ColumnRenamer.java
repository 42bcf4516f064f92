package AldaNo;

import java.util.Map;

/**
 * Says which column to use in place of another: a mapped replacement, or, for a column of the
 * driver table (matched by the name columns use for it), the same column bound to the driver.
 */
public class ColumnRenamer {
	private TableRef driver;
	private final Map<ColumnNode, ColumnNode> replacements;

	public ColumnRenamer() {
		this(null);
	}

	public ColumnRenamer(Map<ColumnNode, ColumnNode> replacements) {
		this.replacements = replacements;
	}

	public void setDriver(TableRef driver) {
		this.driver = driver;
	}

	/** The column to use for col; col itself when nothing changes. */
	public ColumnNode rename(ColumnNode col) {
		if (replacements != null && replacements.containsKey(col))
			return replacements.get(col);
		if (driver != null && col.getTable() != driver && col.getTable() != null
				&& NameUtil.sameName(col.getTable().getName(), driver.getName()))
			return new ColumnNode(col.getQualifier(), col.getName(), driver);
		return col;
	}
}
