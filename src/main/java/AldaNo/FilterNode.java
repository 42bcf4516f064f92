package AldaNo;

/**
 * VaultQuery's view of a WHERE node, or of a LIMIT / OFFSET value: getValueNode() is the value
 * operand (the right side of a comparison, the number of a LIMIT), null for AND / OR.
 */
public interface FilterNode {
	ExpressionNode getValueNode();
}
