package AldaNo;

/**
 * A condition as the join planner sees it: getJoin() is the join whose ON clause it came from,
 * or null for a WHERE condition.
 */
public abstract class JoinClause extends QueryNode {
	private JoinInfo join;

	public JoinInfo getJoin() {
		return join;
	}

	/** Marks the condition as (part of) the ON clause of a join. */
	public void setJoin(JoinInfo join) {
		this.join = join;
	}
}
