package AldaNo;

import java.util.Collections;
import java.util.List;

/** An aggregate of the rows of a group: COUNT(*), COUNT(col), SUM, AVG, MIN or MAX of an operand. */
public class AggregateNode extends ExpressionNode {
	private final String function;
	private final ExpressionNode argument;

	/** @param argument the operand, or null for COUNT(*) */
	public AggregateNode(String function, ExpressionNode argument) {
		this.function = function;
		this.argument = argument;
	}

	/** COUNT, SUM, AVG, MIN or MAX. */
	public String getFunction() {
		return function;
	}

	public ExpressionNode getArgument() {
		return argument;
	}

	public boolean isAggregate() {
		return true;
	}

	protected List<? extends QueryNode> children() {
		return argument == null ? Collections.<QueryNode>emptyList() : Collections.singletonList(argument);
	}
}
