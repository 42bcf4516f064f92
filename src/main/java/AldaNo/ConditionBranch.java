package AldaNo;

import java.util.ArrayList;
import java.util.List;

/** Comparisons that hold together (AND): one WHERE clause of a pushed condition set. */
public class ConditionBranch {
	private final List<Comparison> terms;

	public ConditionBranch(Comparison term) {
		terms = new ArrayList<Comparison>();
		terms.add(term);
	}

	private ConditionBranch(List<Comparison> terms) {
		this.terms = terms;
	}

	public List<Comparison> getTerms() {
		return terms;
	}

	public ConditionBranch and(ConditionBranch other, SchemaSource schema) {
		List<Comparison> all = new ArrayList<Comparison>(terms);
		all.addAll(other.terms);
		return new ConditionBranch(all);
	}

	/** The same branch with a term written twice kept once. */
	ConditionBranch distinct() {
		List<Comparison> list = new ArrayList<Comparison>();
		List<String> seen = new ArrayList<String>();
		for (Comparison c : terms) {
			String sql = SqlWriter.getInstance().writeCondition(c);
			if (!seen.contains(sql)) {
				seen.add(sql);
				list.add(c);
			}
		}
		return new ConditionBranch(list);
	}

	/** The terms as SQL joined by AND, columns unqualified (parameters as `?`). */
	public String toSql() {
		StringBuilder sb = new StringBuilder();
		for (Comparison c : terms) {
			if (sb.length() > 0)
				sb.append(" AND ");
			sb.append(SqlWriter.getInstance().writeCondition(c));
		}
		return sb.toString();
	}
}
