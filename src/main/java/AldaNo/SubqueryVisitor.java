package AldaNo;

import java.util.List;

/**
 * Runs the parent visitor on each subquery of a query, in a context nested in the query's. A
 * subquery that fails is recorded in `errors` so the outer query is still visited.
 */
public class SubqueryVisitor extends QueryVisitor {
	private final VisitContext context;

	public SubqueryVisitor(QueryVisitor parent, List<Exception> errors, VisitContext context) {
		super(parent, errors);
		this.context = context;
	}

	public void visit(SqlNode node, VisitContext ignored) {
		try {
			parent.visit(node, new VisitContext(context, node));
		} catch (Exception e) {
			errors.add(e);
		}
	}
}
