package AldaNo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Copy-on-change rewrites of conditions and select items, and the driver test of the splitter. */
public final class QueryRewriter {
	private QueryRewriter() {
	}

	/**
	 * Rewrites the columns below node with the renamer. Unchanged nodes come back as the same
	 * object, so callers can tell by identity whether anything changed.
	 *
	 * @param context the visit context of the enclosing query (may be null); subqueries keep
	 *                their own columns and are not entered
	 */
	public static SqlNode rewrite(SqlNode node, VisitContext context, ColumnRenamer renamer) {
		if (node instanceof ColumnNode)
			return renamer.rename((ColumnNode) node);
		if (node instanceof SelectColumn && !(node instanceof SelectAllColumn)) {
			SelectColumn c = (SelectColumn) node;
			SqlNode e = rewrite(c.getExpression(), context, renamer);
			return e == c.getExpression() ? c : new SelectColumn((ExpressionNode) e, c.getAlias());
		}
		if (node instanceof Comparison) {
			Comparison c = (Comparison) node;
			ExpressionNode left = (ExpressionNode) rewrite(c.getLeft(), context, renamer);
			boolean changed = left != c.getLeft();
			List<ExpressionNode> values = new ArrayList<ExpressionNode>();
			for (ExpressionNode v : c.getValueNodes()) {
				ExpressionNode nv = (ExpressionNode) rewrite(v, context, renamer);
				changed |= nv != v;
				values.add(nv);
			}
			return changed ? c.copy(left, c.getOperator(), values) : c;
		}
		if (node instanceof BinaryCondition) {
			BinaryCondition b = (BinaryCondition) node;
			Condition l = (Condition) rewrite(b.getLeft(), context, renamer);
			Condition r = (Condition) rewrite(b.getRight(), context, renamer);
			if (l == b.getLeft() && r == b.getRight())
				return b;
			BinaryCondition copy = new BinaryCondition(l, b.getOperator(), r);
			copy.setJoin(b.getJoin());
			copy.setClause(b.getClause());
			return copy;
		}
		if (node instanceof ParenCondition) {
			ParenCondition p = (ParenCondition) node;
			Condition inner = (Condition) rewrite(p.getCondition(), context, renamer);
			return inner == p.getCondition() ? p : new ParenCondition(inner);
		}
		return node;
	}

	/**
	 * True when the condition reads columns of one table at most, so it can stay where it is
	 * (a null condition too). A column whose table is not known counts as another table.
	 */
	public static boolean isDriverOnly(Condition condition) {
		Set<String> tables = new HashSet<String>();
		return collectTables(condition, tables) && tables.size() <= 1;
	}

	private static boolean collectTables(QueryNode node, Set<String> tables) {
		if (node instanceof ColumnNode) {
			TableRef t = ((ColumnNode) node).getTable();
			if (t == null || t.getName() == null)
				return false;
			tables.add(t.getName().toLowerCase());
		}
		List<QueryNode> children = node == null ? null : node.<QueryNode>getChildren();
		if (children != null)
			for (QueryNode child : children)
				if (!collectTables(child, tables))
					return false;
		return true;
	}
}
