package AldaNo;

import java.util.Collections;
import java.util.List;

/** One ORDER BY key, `expression [ASC|DESC]`; VaultQuery's sort view. */
public class SortNode extends QueryNode {
	private final ExpressionNode expression;
	private final SortDirection direction;

	public SortNode(ExpressionNode expression, SortDirection direction) {
		this.expression = expression;
		this.direction = direction;
	}

	public ExpressionNode getExpression() {
		return expression;
	}

	/** The sorted column's name, or null when the key is not a column. */
	public String getColumnName() {
		return expression instanceof ColumnNode ? ((ColumnNode) expression).getName() : null;
	}

	public SortDirection getDirection() {
		return direction;
	}

	protected List<? extends QueryNode> children() {
		return Collections.singletonList(expression);
	}
}
