package AldaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * What of a condition can be pushed to one table's query, as OR-ed branches of AND-ed
 * comparisons (each branch is one WHERE clause). Partial: the pushed part lets through more
 * rows than the condition, which must still be applied to the fetched rows.
 */
public class ConditionSet {
	private final List<ConditionBranch> branches;
	private final boolean supported;
	private final boolean partial;
	private final boolean join;

	/** One comparison: pushable when supported; join when it also reads other tables. */
	public ConditionSet(Comparison term, boolean supported, boolean join) {
		this(new ArrayList<ConditionBranch>(), supported, false, join);
		if (supported)
			branches.add(new ConditionBranch(term));
	}

	private ConditionSet(List<ConditionBranch> branches, boolean supported, boolean partial, boolean join) {
		this.branches = branches;
		this.supported = supported;
		this.partial = partial;
		this.join = join;
	}

	public boolean isSupported() {
		return supported;
	}

	public boolean isPartial() {
		return partial;
	}

	/** True when the pushed part also reads other tables, so the source must join. */
	public boolean requiresJoin() {
		return join;
	}

	public boolean isAggregate() {
		for (ConditionBranch b : branches)
			for (Comparison c : b.getTerms())
				if (c.isAggregate())
					return true;
		return false;
	}

	/** The branches to push (empty when nothing can be pushed). */
	public List<ConditionBranch> getBranches() {
		return branches;
	}

	/**
	 * Both sets together. When one side cannot be pushed the other is pushed alone, which lets
	 * through a superset, so the result is partial.
	 */
	public ConditionSet and(ConditionSet other, SchemaSource schema) {
		if (!supported && !other.supported)
			return new ConditionSet(new ArrayList<ConditionBranch>(), false, false, join || other.join);
		if (!supported)
			return new ConditionSet(new ArrayList<ConditionBranch>(other.branches), true, true, other.join);
		if (!other.supported)
			return new ConditionSet(new ArrayList<ConditionBranch>(branches), true, true, join);
		List<ConditionBranch> cross = new ArrayList<ConditionBranch>();
		for (ConditionBranch a : branches)
			for (ConditionBranch b : other.branches)
				cross.add(a.and(b, schema));
		return new ConditionSet(cross, true, partial || other.partial, join || other.join);
	}

	/** Either set: pushable only when both sides are (a row of an unpushed side would be lost). */
	public ConditionSet or(ConditionSet other) {
		if (!supported || !other.supported)
			return new ConditionSet(new ArrayList<ConditionBranch>(), false, false, join || other.join);
		List<ConditionBranch> all = new ArrayList<ConditionBranch>(branches);
		all.addAll(other.branches);
		return new ConditionSet(all, true, partial || other.partial, join || other.join);
	}

	/** A parenthesised group: the branches already keep OR and AND apart, so it is the same set. */
	public ConditionSet group(SchemaSource schema) {
		return this;
	}

	/** Drops terms and branches that are written the same as one before them. */
	public void simplify() {
		List<String> seen = new ArrayList<String>();
		List<ConditionBranch> kept = new ArrayList<ConditionBranch>();
		for (ConditionBranch b : branches) {
			ConditionBranch d = b.distinct();
			String sql = d.toSql();
			if (!seen.contains(sql)) {
				seen.add(sql);
				kept.add(d);
			}
		}
		branches.clear();
		branches.addAll(kept);
	}
}
