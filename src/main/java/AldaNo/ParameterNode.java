package AldaNo;

/** A `?` of the SQL text: its 0-based index and the value bound to it before the run. */
public class ParameterNode extends ExpressionNode {
	private final int index;
	private Object value;
	private boolean bound;

	public ParameterNode(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
		this.bound = true;
	}

	public boolean isBound() {
		return bound;
	}

	/** A parameter is known before any row is read, as a literal is. */
	public boolean isLiteral() {
		return true;
	}
}
