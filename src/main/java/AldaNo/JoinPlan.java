package AldaNo;

import java.util.List;

/**
 * The tables of a join with their cached plans. As a ColumnResolver it finds equal columns
 * through the equality joins (Optimized plans), so a condition on one table can be pushed to
 * another.
 */
public class JoinPlan implements ColumnResolver {
	private final List<TableRef> tables;
	private final PlanCache cache;

	/** @param mode how the cache kept its plans (the resolver reads whatever it kept) */
	public JoinPlan(List<TableRef> tables, PlanCache cache, PlanMode mode) {
		this.tables = tables;
		this.cache = cache;
	}

	public ColumnResolver getResolver() {
		return this;
	}

	public List<TableRef> getTables() {
		return tables;
	}

	public ColumnNode resolve(ColumnNode lookup, TableRef target) {
		for (TableRef t : tables)
			for (PropagationPlan plan : cache.getPlans(t)) {
				if (plan.isUnion() || plan.getLevel() != PropagationLevel.Optimized)
					continue;
				for (PropagationSource s : plan.getSources()) {
					ColumnNode own = s.getColumn().getColumn();
					for (PropagatedComparison c : s.getComparisons()) {
						if (c.getOperator() != Operator.EQUAL || c.getLevel() != PropagationLevel.Optimized)
							continue;
						ColumnNode other = c.getExpression().getColumn();
						if (other.sameAs(lookup) && isOn(own, target))
							return own;
						if (own.sameAs(lookup) && isOn(other, target))
							return other;
					}
				}
			}
		return null;
	}

	private static boolean isOn(ColumnNode column, TableRef table) {
		return column.getTable() != null && NameUtil.sameName(column.getTable().getName(), table.getName());
	}
}
