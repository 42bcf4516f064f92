package AldaNo;

import java.util.Collections;
import java.util.List;

/**
 * A condition in parentheses. The parser keeps grouping in the shape of the AND / OR tree and
 * makes none of these; rewriters that must keep an explicit group use it.
 */
public class ParenCondition extends Condition {
	private final Condition inner;

	public ParenCondition(Condition inner) {
		this.inner = inner;
	}

	public Condition getCondition() {
		return inner;
	}

	protected List<? extends QueryNode> children() {
		return Collections.singletonList(inner);
	}

	public Condition negate() {
		return new ParenCondition(inner.negate());
	}
}
