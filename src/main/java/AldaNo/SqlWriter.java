/*
 * Turns AST nodes back into SQL text through one recursive append, which picks the output by node
 * class and passes a qualify flag down to every child. write keeps column qualifiers, while
 * writeOrderBy and writeCondition pass false. False drops qualifiers only from ColumnNode, not
 * from stars or table names. Names go through name(), which brackets anything that is not a plain
 * identifier, the same quoting SqlParser reads. The writer holds no state, so the one shared
 * INSTANCE serves every caller.
 */
package AldaNo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Writes AST nodes back as SQL text. Parameters are written as `?`, never as their values.
 * The pushdown texts (ORDER BY keys, condition branches) address one table's own query, so
 * their columns are written without qualifier.
 */
public class SqlWriter {
	private static final SqlWriter INSTANCE = new SqlWriter();

	public static SqlWriter getInstance() {
		return INSTANCE;
	}

	/** The node as SQL, columns qualified as written. */
	public String write(SqlNode node) {
		StringBuilder sb = new StringBuilder();
		append(sb, node, true);
		return sb.toString();
	}

	/** The keys of an ORDER BY, e.g. "name ASC, id DESC", for one table's query. */
	public String writeOrderBy(OrderByList orderBy) {
		StringBuilder sb = new StringBuilder();
		list(sb, orderBy, false);
		return sb.toString();
	}

	/** A condition for one table's query (columns unqualified). */
	public String writeCondition(Condition condition) {
		StringBuilder sb = new StringBuilder();
		append(sb, condition, false);
		return sb.toString();
	}

	private void list(StringBuilder sb, List<? extends SqlNode> nodes, boolean qualify) {
		for (int i = 0; i < nodes.size(); i++) {
			if (i > 0)
				sb.append(", ");
			append(sb, nodes.get(i), qualify);
		}
	}

	private StringBuilder append(StringBuilder sb, SqlNode n, boolean qualify) {
		if (n instanceof SelectQuery) {
			SelectQuery s = (SelectQuery) n;
			// A GETDELETED query writes no column list, giving `GETDELETED FROM t WHERE ...`, the
			// form SqlParser reads back.
			if (s.isGetDeleted())
				sb.append("GETDELETED");
			else {
				sb.append(s.isDistinct() ? "SELECT DISTINCT " : "SELECT ");
				list(sb, s.getColumns(), qualify);
			}
			sb.append(" FROM ");
			append(sb, s.getFrom(), qualify);
			if (s.getWhere() != null) {
				sb.append(" WHERE ");
				append(sb, s.getWhere(), qualify);
			}
			if (!s.getGroupBy().isEmpty())
				list(sb.append(" GROUP BY "), s.getGroupBy(), qualify);
			if (s.getHaving() != null)
				append(sb.append(" HAVING "), s.getHaving(), qualify);
			if (s.getOrderByClause() != null) {
				sb.append(' ');
				append(sb, s.getOrderByClause(), qualify);
			}
			if (s.getLimit() != null)
				append(sb.append(" LIMIT "), s.getLimit(), qualify);
			if (s.getOffset() != null)
				append(sb.append(" OFFSET "), s.getOffset(), qualify);
		} else if (n instanceof TableRef) {
			// The whole chain from this table on: each join is written after the table it hangs on.
			TableRef t = (TableRef) n;
			// Example: a → b → c with an ON only on the first join gives `a INNER JOIN b ON ...
			// CROSS JOIN c`. A join with no condition is written as CROSS whatever its type.
			Join j = table(sb, t, qualify);
			while (j != null) {
				sb.append(j.getCondition() == null ? " CROSS" : j.getType() == JoinType.LEFT ? " LEFT" : " INNER");
				Join next = table(sb.append(" JOIN "), j.getTable(), qualify);
				if (j.getCondition() != null)
					append(sb.append(" ON "), j.getCondition(), qualify);
				j = next;
			}
		} else if (n instanceof SetQuery) {
			SetQuery s = (SetQuery) n;
			append(sb, s.getLeft(), qualify);
			append(sb.append(s.isAll() ? " UNION ALL " : " UNION "), s.getRight(), qualify);
		} else if (n instanceof ExecStatement) {
			ExecStatement e = (ExecStatement) n;
			name(sb.append("EXEC "), e.getProcedureName());
			String sep = " ";
			for (Map.Entry<String, ExpressionNode> p : e.getParams().entrySet()) {
				name(sb.append(sep), p.getKey()).append(" = ");
				append(sb, p.getValue(), qualify);
				sep = ", ";
			}
		} else if (n instanceof BinaryCondition) {
			BinaryCondition b = (BinaryCondition) n;
			// side() adds parentheses only where the child's operator differs, so AND(OR(a = 1, b
			// = 2), c = 3) becomes `(a = 1 OR b = 2) AND c = 3`.
			side(sb, b.getLeft(), b.getOperator(), qualify);
			sb.append(b.getOperator() == LogicalOperator.And ? " AND " : " OR ");
			side(sb, b.getRight(), b.getOperator(), qualify);
		} else if (n instanceof ParenCondition) {
			append(sb.append('('), ((ParenCondition) n).getCondition(), qualify).append(')');
		} else if (n instanceof Comparison) {
			Comparison c = (Comparison) n;
			append(sb, c.getLeft(), qualify).append(' ').append(c.getOperator().getSymbol());
			// IN and NOT IN write all their value nodes in parentheses. For other operators
			// nothing follows the symbol when there is no value node.
			if (c.getOperator() == Operator.IN || c.getOperator() == Operator.NOT_IN) {
				sb.append(" (");
				list(sb, c.getValueNodes(), qualify);
				sb.append(')');
			} else if (c.getValueNode() != null)
				append(sb.append(' '), c.getValueNode(), qualify);
		} else if (n instanceof ColumnNode) {
			ColumnNode c = (ColumnNode) n;
			if (qualify && c.getQualifier() != null)
				name(sb, c.getQualifier()).append('.');
			name(sb, c.getName());
		} else if (n instanceof LiteralNode) {
			Object v = ((LiteralNode) n).getValue();
			// Quotes inside strings are doubled. toPlainString writes 1E+3 as 1000. Other values,
			// such as Boolean, are upper-cased, giving TRUE or FALSE.
			if (v == null)
				sb.append("NULL");
			else if (v instanceof String)
				sb.append('\'').append(((String) v).replace("'", "''")).append('\'');
			else if (v instanceof BigDecimal)
				sb.append(((BigDecimal) v).toPlainString());
			else
				sb.append(String.valueOf(v).toUpperCase());
		} else if (n instanceof AggregateNode) {
			AggregateNode a = (AggregateNode) n;
			sb.append(a.getFunction()).append('(');
			if (a.getArgument() == null)
				sb.append('*');
			else
				append(sb, a.getArgument(), qualify);
			sb.append(')');
		} else if (n instanceof ParameterNode) {
			sb.append('?');
		} else if (n instanceof SubqueryNode) {
			append(sb.append('('), ((SubqueryNode) n).getQuery(), qualify).append(')');
		} else if (n instanceof SelectAllColumn) {
			// This branch must come before the SelectColumn one, because the parser hands back
			// SelectAllColumn where a SelectColumn is expected.
			SelectAllColumn a = (SelectAllColumn) n;
			if (a.getQualifier() != null)
				name(sb, a.getQualifier()).append('.');
			sb.append('*');
		} else if (n instanceof SelectColumn) {
			SelectColumn c = (SelectColumn) n;
			append(sb, c.getExpression(), qualify);
			if (c.getAlias() != null)
				name(sb.append(" AS "), c.getAlias());
		} else if (n instanceof SortNode) {
			SortNode s = (SortNode) n;
			// The direction is always written, so a key parsed without ASC comes back with ASC.
			append(sb, s.getExpression(), qualify).append(s.getDirection() == SortDirection.Desc ? " DESC" : " ASC");
		} else if (n instanceof OrderByClause) {
			list(sb.append("ORDER BY "), ((OrderByClause) n).getOrderBy(), qualify);
		}
		return sb;
	}

	// One table without its join; returns the join to write next.
	private Join table(StringBuilder sb, TableRef t, boolean qualify) {
		// A subquery table is written in parentheses, and an alias, when present, always gets AS.
		if (t.getSubquery() != null)
			append(sb.append('('), t.getSubquery(), qualify).append(')');
		else {
			if (t.getCatalog() != null)
				name(sb, t.getCatalog()).append('.');
			if (t.getSchema() != null)
				name(sb, t.getSchema()).append('.');
			name(sb, t.getTableName());
		}
		if (t.getAlias() != null)
			name(sb.append(" AS "), t.getAlias());
		return t.getJoin();
	}

	// An AND or OR below the other operator is put in parentheses to keep its grouping.
	private void side(StringBuilder sb, Condition c, LogicalOperator parent, boolean qualify) {
		// Children with the same operator need no parentheses, since a run of only ANDs or only
		// ORs gives the same result however it is grouped.
		boolean paren = c instanceof BinaryCondition && ((BinaryCondition) c).getOperator() != parent;
		if (paren)
			sb.append('(');
		append(sb, c, qualify);
		if (paren)
			sb.append(')');
	}

	// Plain names are written as they are; others in brackets.
	private StringBuilder name(StringBuilder sb, String name) {
		// Example: `order date` is written `[order date]` and `a]b` as `[a]]b]`; a null name gives
		// `[]`.
		if (name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*"))
			return sb.append(name);
		return sb.append('[').append(name == null ? "" : name.replace("]", "]]")).append(']');
	}
}
