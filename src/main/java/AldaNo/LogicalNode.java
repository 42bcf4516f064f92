package AldaNo;

/** VaultQuery's view of an AND / OR node (BinaryCondition). */
public interface LogicalNode extends FilterNode {
	LogicalOperator getOperator();

	FilterNode getLeft();

	FilterNode getRight();
}
