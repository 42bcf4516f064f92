package AldaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/** The propagation plans found per table of a join, and how plans of AND / OR combine. */
public class PlanCache {
	private final Hashtable<TableRef, Vector<PropagationPlan>> plans = new Hashtable<TableRef, Vector<PropagationPlan>>();

	/** Keeps a plan for the table: the strongest one (Best) or every one in order (All). */
	public void store(TableRef table, PropagationPlan plan, PlanMode mode) {
		if (plan == null || plan.getLevel() == PropagationLevel.Inactive)
			return;
		Vector<PropagationPlan> list = plans.get(table);
		if (list == null)
			plans.put(table, list = new Vector<PropagationPlan>());
		if (mode == PlanMode.All || list.isEmpty())
			list.add(plan);
		else if (plan.getLevel().compareTo(list.get(0).getLevel()) > 0)
			list.set(0, plan);
	}

	/** The plans kept for the table. */
	public List<PropagationPlan> getPlans(TableRef table) {
		Vector<PropagationPlan> list = plans.get(table);
		return list != null ? list : new Vector<PropagationPlan>();
	}

	/** The index-th plan of the table at level or above, or null. */
	public PropagationPlan lookup(TableRef table, int index, PropagationLevel level, PlanMode mode) {
		if (mode == PlanMode.Best && index > 0)
			return null;
		for (PropagationPlan plan : getPlans(table))
			if (plan.getLevel().compareTo(level) >= 0 && index-- == 0)
				return plan;
		return null;
	}

	/** Both conditions hold, so either plan restricts the table; All keeps both. */
	public static PropagationPlan combineAnd(PropagationPlan left, PropagationPlan right, PropagationLevel level,
			PlanMode mode) {
		if (left == null)
			return right == null ? null : right.cap(level);
		if (right == null)
			return left.cap(level);
		if (mode == PlanMode.Best || left.isUnion() || right.isUnion()) {
			boolean takeRight = right.getLevel().compareTo(left.getLevel()) > 0
					|| (right.getLevel() == left.getLevel() && left.isUnion() && !right.isUnion());
			return (takeRight ? right : left).cap(level);
		}
		List<PropagationSource> all = new ArrayList<PropagationSource>(left.getSources());
		all.addAll(right.getSources());
		PropagationLevel max = left.getLevel().compareTo(right.getLevel()) >= 0 ? left.getLevel() : right.getLevel();
		return new PropagationPlan(all, false, max, left.getSchema()).cap(level);
	}

	/**
	 * Either condition holds, so the table is restricted only when both sides restrict it: the
	 * union of one source per side (all sources of a side that is itself a union).
	 */
	public static PropagationPlan combineOr(PropagationPlan left, PropagationPlan right, PropagationLevel level,
			PlanMode mode) {
		if (left == null || right == null)
			return null;
		List<PropagationSource> all = new ArrayList<PropagationSource>();
		addOptions(left, all);
		addOptions(right, all);
		PropagationLevel min = left.getLevel().compareTo(right.getLevel()) <= 0 ? left.getLevel() : right.getLevel();
		return new PropagationPlan(all, true, min, left.getSchema()).cap(level);
	}

	private static void addOptions(PropagationPlan plan, List<PropagationSource> all) {
		if (plan.isUnion()) {
			all.addAll(plan.getSources());
			return;
		}
		PropagationSource best = plan.getSources().get(0);
		for (PropagationSource s : plan.getSources())
			if (s.getLevel().compareTo(best.getLevel()) > 0)
				best = s;
		all.add(best);
	}
}
