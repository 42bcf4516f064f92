package AldaNo;

import java.util.List;

/** A pass over a statement's AST. Failures a visitor does not throw go to `errors`. */
public abstract class QueryVisitor {
	protected final QueryVisitor parent;
	protected final List<Exception> errors;

	public QueryVisitor(QueryVisitor parent, List<Exception> errors) {
		this.parent = parent;
		this.errors = errors;
	}

	public QueryVisitor getParent() {
		return parent;
	}

	public abstract void visit(SqlNode node, VisitContext context) throws Exception;
}
