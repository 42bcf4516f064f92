package AldaNo;

/** A column taking part in value propagation, with the context it is read in. */
public class ColumnExpression {
	private final ColumnNode column;
	private final VisitContext context;

	public ColumnExpression(ColumnNode column, VisitContext context) {
		this.column = column;
		this.context = context;
	}

	public ColumnNode getColumn() {
		return column;
	}

	public VisitContext getContext() {
		return context;
	}
}
