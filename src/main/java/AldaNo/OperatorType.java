package AldaNo;

/**
 * The type of the {@link Operator} constants. VaultQuery names operators by this type and
 * VaultConnector by Operator; both are the same objects.
 */
public final class OperatorType extends Operator {
	OperatorType(String name, String symbol) {
		super(name, symbol);
	}
}
