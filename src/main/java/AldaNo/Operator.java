package AldaNo;

/**
 * A comparison operator. The constants are {@link OperatorType} instances, so code written
 * against either name shares one set of singletons (compare with == or equals).
 */
public class Operator {
	public static final OperatorType EQUAL = new OperatorType("EQUAL", "=");
	public static final OperatorType NOT_EQUAL = new OperatorType("NOT_EQUAL", "!=");
	public static final OperatorType SMALLER = new OperatorType("SMALLER", "<");
	public static final OperatorType BIGGER_EQUAL = new OperatorType("BIGGER_EQUAL", ">=");
	public static final OperatorType BIGGER = new OperatorType("BIGGER", ">");
	public static final OperatorType SMALLER_EQUAL = new OperatorType("SMALLER_EQUAL", "<=");
	public static final OperatorType LIKE = new OperatorType("LIKE", "LIKE");
	public static final OperatorType NOT_LIKE = new OperatorType("NOT_LIKE", "NOT LIKE");
	public static final OperatorType IN = new OperatorType("IN", "IN");
	public static final OperatorType NOT_IN = new OperatorType("NOT_IN", "NOT IN");
	public static final OperatorType IS_NULL = new OperatorType("IS_NULL", "IS NULL");
	public static final OperatorType IS_NOT_NULL = new OperatorType("IS_NOT_NULL", "IS NOT NULL");

	// Listed in complementary pairs, so the negation of entry i is entry i ^ 1.
	private static final OperatorType[] ALL = { EQUAL, NOT_EQUAL, SMALLER, BIGGER_EQUAL, BIGGER, SMALLER_EQUAL,
			LIKE, NOT_LIKE, IN, NOT_IN, IS_NULL, IS_NOT_NULL };

	private final String name;
	private final String symbol;

	Operator(String name, String symbol) {
		this.name = name;
		this.symbol = symbol;
	}

	/** The SQL spelling, e.g. "<=" or "NOT LIKE". */
	public String getSymbol() {
		return symbol;
	}

	public String toString() {
		return name;
	}

	/** The operator that holds exactly when this one does not (for NOT pushed into a comparison). */
	public OperatorType negate() {
		for (int i = 0; i < ALL.length; i++)
			if (ALL[i] == this)
				return ALL[i ^ 1];
		return (OperatorType) this;
	}

	/** The operator to use when both operands change sides: a < b is b > a. */
	public OperatorType mirror() {
		if (this == SMALLER)
			return BIGGER;
		if (this == BIGGER)
			return SMALLER;
		if (this == SMALLER_EQUAL)
			return BIGGER_EQUAL;
		if (this == BIGGER_EQUAL)
			return SMALLER_EQUAL;
		return (OperatorType) this;
	}

	/** True for the operators that state what a value is not. */
	public boolean isNegative() {
		return this == NOT_EQUAL || this == NOT_LIKE || this == NOT_IN || this == IS_NOT_NULL;
	}

	/** The operator spelt by a comparison symbol ("<>" too), or null. */
	public static OperatorType fromSymbol(String symbol) {
		if ("<>".equals(symbol))
			return NOT_EQUAL;
		for (int i = 0; i < ALL.length; i++)
			if (ALL[i].getSymbol().equalsIgnoreCase(symbol))
				return ALL[i];
		return null;
	}
}
