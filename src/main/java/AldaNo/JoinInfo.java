package AldaNo;

/** What the planner reads of the join a condition belongs to. */
public interface JoinInfo {
	JoinType getType();
}
