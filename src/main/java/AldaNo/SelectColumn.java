package AldaNo;

import java.util.Collections;
import java.util.List;

/** One item of the select list, `expression [AS alias]`. */
public class SelectColumn extends QueryNode {
	private final ExpressionNode expression;
	private final String alias;

	public SelectColumn(ExpressionNode expression, String alias) {
		this.expression = expression;
		this.alias = alias;
		setClause(ClauseType.Select);
	}

	public ExpressionNode getExpression() {
		return expression;
	}

	public String getAlias() {
		return alias;
	}

	/** The source column's name (not the alias); the alias when the item is not a column. */
	public String getName() {
		return expression instanceof ColumnNode ? ((ColumnNode) expression).getName() : alias;
	}

	/** The name the result column shows: the alias, else the column name. */
	public String getLabel() {
		return alias != null ? alias : getName();
	}

	protected List<? extends QueryNode> children() {
		return expression == null ? null : Collections.singletonList(expression);
	}
}
