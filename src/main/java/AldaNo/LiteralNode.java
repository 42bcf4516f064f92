package AldaNo;

import java.math.BigDecimal;

/**
 * A constant of the SQL text: a String, a BigDecimal, a Boolean or null (NULL). It is also the
 * FilterNode view of a LIMIT or OFFSET value (see SelectQuery.getLimitNode).
 */
public class LiteralNode extends ExpressionNode implements FilterNode {
	private final Object value;

	public LiteralNode(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean isLiteral() {
		return true;
	}

	public boolean isNumber() {
		return value instanceof BigDecimal;
	}

	public ExpressionNode getValueNode() {
		return this;
	}
}
