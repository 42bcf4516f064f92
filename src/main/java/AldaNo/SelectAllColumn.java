package AldaNo;

/** `*` or `t.*` in the select list; getTable() is the table of `t.*`, null for `*`. */
public class SelectAllColumn extends SelectColumn {
	private final String qualifier;
	private TableRef table;

	public SelectAllColumn(String qualifier, TableRef table) {
		super(null, null);
		this.qualifier = qualifier;
		this.table = table;
	}

	public String getQualifier() {
		return qualifier;
	}

	public TableRef getTable() {
		return table;
	}

	public void setTable(TableRef table) {
		this.table = table;
	}

	public String getName() {
		return "*";
	}
}
