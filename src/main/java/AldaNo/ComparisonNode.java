package AldaNo;

import java.util.List;

/**
 * VaultQuery's view of one comparison (Comparison). The parser puts the column on the left
 * where one side is a column, so getColumn() / getValueNode() read `column op value`.
 */
public interface ComparisonNode extends FilterNode {
	OperatorType getOperatorType();

	/** The node as parsed, before any rewrite made this copy. */
	FilterNode getSourceNode();

	/** The left operand when it is a column, else null. */
	ColumnNode getColumn();

	/** Name of the left column, or null. */
	String getColumnName();

	/** The right operands: one value, the IN list, or none for IS [NOT] NULL. */
	List<ExpressionNode> getValueNodes();
}
