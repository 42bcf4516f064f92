package AldaNo;

/** `left UNION [ALL] right`; each side is rewritten and run on its own. */
public class SetQuery extends QueryNode {
	private final SqlNode left;
	private final SqlNode right;
	private final boolean all;

	public SetQuery(SqlNode left, SqlNode right, boolean all) {
		this.left = left;
		this.right = right;
		this.all = all;
	}

	public SqlNode getLeft() {
		return left;
	}

	public SqlNode getRight() {
		return right;
	}

	/** True for UNION ALL, which keeps duplicate rows. */
	public boolean isAll() {
		return all;
	}
}
