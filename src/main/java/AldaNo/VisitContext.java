package AldaNo;

/** Where a visitor is: the query being visited and the context of the query around it. */
public class VisitContext {
	private final VisitContext parent;
	private final SqlNode query;

	/** The context of a top-level statement. */
	public VisitContext() {
		this(null, null);
	}

	public VisitContext(VisitContext parent, SqlNode query) {
		this.parent = parent;
		this.query = query;
	}

	public VisitContext getParent() {
		return parent;
	}

	public SqlNode getQuery() {
		return query;
	}

	/** 0 for a top-level statement, 1 for its subqueries, ... */
	public int getDepth() {
		return parent == null ? 0 : parent.getDepth() + 1;
	}
}
