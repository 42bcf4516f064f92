package AldaNo;

import java.util.List;

/** The comparison node the parser makes (see {@link Comparison}). */
public class ComparisonCondition extends Comparison {
	public ComparisonCondition(ExpressionNode left, OperatorType operator, List<ExpressionNode> values) {
		super(left, operator, values);
	}
}
