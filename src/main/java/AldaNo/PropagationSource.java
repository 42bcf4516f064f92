package AldaNo;

/** A column of the planned table and the comparisons that give it values from earlier tables. */
public class PropagationSource {
	private final ColumnExpression column;
	private final ComparisonList comparisons;

	public PropagationSource(ColumnExpression column, ComparisonList comparisons) {
		this.column = column;
		this.comparisons = comparisons;
	}

	public ColumnExpression getColumn() {
		return column;
	}

	public ComparisonList getComparisons() {
		return comparisons;
	}

	/** The weakest level of its comparisons, since they hold together. */
	public PropagationLevel getLevel() {
		PropagationLevel level = PropagationLevel.Optimized;
		for (PropagatedComparison c : comparisons)
			if (c.getLevel().compareTo(level) < 0)
				level = c.getLevel();
		return level;
	}
}
