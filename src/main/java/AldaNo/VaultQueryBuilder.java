/*
 * Turns a parsed query's predicates into WHERE, ORDER BY and LIMIT/OFFSET text for a remote SQL
 * dialect, and records per table whether filtering was pushed down completely. prepare builds
 * propagation plans for join clauses into the plan cache and creates the JoinPlan; later calls to
 * it do nothing. buildWhereClause calls collectPushdowns, which fills conditionMap per table and
 * removes pushed ORDER BY nodes from the caller's list. It then cross-multiplies the tables'
 * condition branches into WHERE strings. isFullyPushed reads the conditionMap left by the last
 * build, and limit and offset stay at -1 for good once any predicate fails to push.
 */
package AldaNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VaultQueryBuilder {

	/**
	 * Holds one WHERE string per expanded condition combination, and whether any contributing
	 * table's conditions were aggregate.
	 */
	public class WhereResult {
		private String[] clauses;
		private boolean aggregate;

		public WhereResult(String[] clauses, boolean aggregate) {
			this.clauses = clauses;
			this.aggregate = aggregate;
		}

		public String[] getClauses() {
			return clauses;
		}

		public boolean isAggregate() {
			return aggregate;
		}
	}

	private PlanCache cache = new PlanCache();
	/**
	 * Set by prepare so that join plans are built only once per builder.
	 */
	private boolean finished = false;
	/**
	 * Per-table pushed conditions; cleared and rebuilt by each getPushdownMap call, then read by
	 * buildWhereClause and isFullyPushed.
	 */
	private HashMap<TableRef, ConditionSet> conditionMap = new HashMap<TableRef, ConditionSet>();
	/**
	 * limit and offset start as given and become -1 once pushdown is incomplete, which stops LIMIT
	 * and OFFSET from being emitted.
	 */
	private int limit;
	private int offset;
	private SqlDialect dialect;
	private SchemaSource schemaSource;
	private JoinPlan joinPlan;

	public VaultQueryBuilder(int limit, int offset, SchemaSource sourceProvider) throws Exception {
		this.limit = limit;
		this.offset = offset;
		this.schemaSource = sourceProvider;
		this.dialect = sourceProvider.getDialect();
		
	}

	private boolean isEqualOp(Operator opType) {
		return opType.equals(Operator.EQUAL);
	}

	private boolean isAndOperator(LogicalOperator operator) {
		return operator.equals(LogicalOperator.And);
	}

	/**
	 * A list of zero or one table always counts as all-inner; otherwise any joined table with a
	 * non-INNER join fails the check. Tables without a join do not affect the result.
	 */
	private boolean allInnerJoins(List<TableRef> propagationTargets) {
		if (propagationTargets.size() <= 1)
			return true;
		for (TableRef table : propagationTargets) {
			if (table.isJoined() && table.getJoin().getType() != JoinType.INNER)
				return false;
		}
		return true;
	}

	/**
	 * Walks the predicates in order. ORDER BY is pushed only for a single table under a dialect
	 * with Partial support. Conditions become per-table ConditionSets ANDed into conditionMap.
	 * Grouping, HAVING, DISTINCT and aggregate predicates are never pushed. fullyPushed starts
	 * true only when ORDER BY can be pushed and there is exactly one table, so with several tables
	 * limit and offset are always cleared.
	 */
	private void collectPushdowns(List<QueryNode> where, List<TableRef> tables, HashMap<TableRef, ConditionSet> conditionMap,
			HashMap<TableRef, String> orderByMap) throws Exception {
		SqlWriter sqlWriter = SqlWriter.getInstance();
		boolean supportsOrderBy = dialect != null && dialect.getSupportLevel() == SupportLevel.Partial;
		boolean hasOne = tables.size() == 1;
		boolean fullyPushed = supportsOrderBy && hasOne;
		for (int i = 0; i < where.size(); i++) {
			QueryNode predicate = where.get(i);
			if (!predicate.isGroupBy() && !predicate.isHaving() && !predicate.isDistinct() && !predicate.isAggregate()) {
				if (hasOne && supportsOrderBy && predicate.isOrderBy()) {
					// only the single table is considered
					for (TableRef table : tables) {
						String orderByClause = orderByClause(predicate, table, sqlWriter);
						if (orderByClause != null) {
							// A pushed ORDER BY is removed from the caller's list, and i steps
							// back so the next predicate, now at the same index, is not skipped.
							orderByMap.put(table, orderByClause);
							where.remove(i--);
						} else
							fullyPushed = false;
						// The break limits the attempt to the first table, which under hasOne is
						// the only one.
						break;
					}
				} else if (predicate.isCondition()) {
					boolean supportJoin = dialect.supportsJoins();
					if (!supportJoin)
						fullyPushed = false;
					boolean allInnerJoins = allInnerJoins(tables);
					for (TableRef table : tables) {
						// The join resolver is passed only when a join plan exists and every join
						// is inner; otherwise references to other tables' columns are not
						// replaced.
						ConditionSet cond = buildConditions(predicate, table,
								joinPlan == null || !allInnerJoins ? null : joinPlan.getResolver(), new SubqueryList());
						if (cond != null) {
							cond.simplify();
							if (cond.isPartial())
								fullyPushed = false;
							// Every predicate's set is ANDed into the table's, so none replaces another; a
							// set the dialect cannot take (also a join where joins are not supported)
							// leaves the table's set partial.
							if (!cond.isSupported())
								fullyPushed = false;
							conditionMap.put(table, conditionMap.containsKey(table) ? conditionMap.get(table).and(cond, schemaSource) : cond);
						} else
							fullyPushed = false;
					}
				}
			} else
				fullyPushed = false;
		}
		// With limit 10 and offset 5, one unpushable predicate turns both into -1, so
		// buildWhereClause writes neither LIMIT nor OFFSET.
		if (!fullyPushed) {
			limit = -1;
			offset = -1;
		}
	}

	/**
	 * Returns " ORDER BY " plus the written sort list, with a leading space so it can follow the
	 * WHERE text. This happens only for an OrderByClause whose nodes all match the dialect's ORDER
	 * BY parts and this table. A dialect without sorting, an empty sort list or any other node
	 * type gives null.
	 */
	private String orderByClause(QueryNode predicate, TableRef table, SqlWriter sqlWriter)
			throws Exception {
		if (!dialect.supportsSorting())
			return null;
		
		if (predicate instanceof OrderByClause) {
			if (matchesFilter(predicate, table, getClauseParts(ClauseType.OrderBy), null, null, null)) {
				OrderByList orderBy = ((OrderByClause) predicate).getOrderBy();
				if (orderBy == null || orderBy.size() == 0)
					return null;
				StringBuilder clause = new StringBuilder();
				clause.append(" ORDER BY ").append(sqlWriter.writeOrderBy(orderBy));
				return clause.toString();
			}
		}
		return null;
	}

	/**
	 * Recurses over the condition tree. Comparisons become ConditionSets flagged by whether every
	 * part matched, AND/OR nodes combine both sides, and parentheses group their single child. Any
	 * other node type, or a null from either side, makes the whole result null, which
	 * collectPushdowns counts as not pushed.
	 */
	private ConditionSet buildConditions(QueryNode predicate, TableRef table, ColumnResolver joinPlan, SubqueryList subQueryList) throws Exception {
		if (predicate instanceof Comparison) {
			// A replacement map exists only when a join resolver is given, so matchesFilter can
			// record other-table columns to substitute.
			ColumnReplacements replacementMap = joinPlan == null ? null : new ColumnReplacements();
			boolean isConditionPart = matchesFilter(predicate, table, getClauseParts(ClauseType.Where),
					joinPlan, replacementMap, subQueryList);
			return ((Comparison) predicate).toConditions(dialect, isConditionPart, table, replacementMap, subQueryList, schemaSource);
		} else if (predicate instanceof BinaryCondition) {
			BinaryCondition binary = (BinaryCondition) predicate;
			ConditionSet left = buildConditions(binary.getLeft(), table, joinPlan, subQueryList);
			if (left == null)
				return null;
			ConditionSet right = buildConditions(binary.getRight(), table, joinPlan, subQueryList);
			if (right == null)
				return null;
			return binary.getOperator() == LogicalOperator.And ? left.and(right, schemaSource) : left.or(right);
		} else if (predicate instanceof ParenCondition) {
			ParenCondition paren = (ParenCondition) predicate;
			ConditionSet inner = buildConditions(paren.getChildren().get(0), table, joinPlan, subQueryList);
			if (inner == null)
				return null;
			return inner.group(schemaSource);
		} else
			return null;
	}

	private List<Object> getClauseParts(ClauseType type) {
		return dialect.getSupportedParts(type);
	}

	/**
	 * Returns true only when every leaf is a literal or a column of this table and no node is
	 * unsupported by the clause parts. When a replacement map or subquery list is supplied, it
	 * keeps visiting the remaining children after a failure so that all replacements and
	 * subqueries are collected. Otherwise it stops at the first failing child.
	 */
	private boolean matchesFilter(QueryNode predicate,
			TableRef table, List<Object> clauseParts,
			ColumnResolver joinPlan, ColumnReplacements replacementMap,
			SubqueryList extractor) {
		if (predicate.isUnsupported(clauseParts)) {
			// An unsupported subquery is added to the extractor; any other unsupported node drops
			// all replacements recorded so far.
			if (predicate instanceof SubqueryNode && extractor != null)
				extractor.add(predicate);
			else if (replacementMap != null)
				replacementMap.clear();
			return false;
		}
		List<ExpressionNode> children = predicate.getChildren();
		if (children != null) {
			boolean result = true;
			for (ExpressionNode child : children) {
				if (!matchesFilter(child, table, clauseParts, joinPlan, replacementMap, extractor)) {
					if (replacementMap == null && extractor == null)
						return false;
					result = false;
				}
			}
			return result;
		}
		if (predicate.isLiteral())
			return true;
		// A leaf that is neither a literal nor a column clears all recorded replacements and
		// fails.
		if (!(predicate instanceof ColumnNode)) {
			if (replacementMap != null)
				replacementMap.clear();
			return false;
		}
		ColumnNode lookup = (ColumnNode) predicate;
		if (NameUtil.sameName(lookup.getTable().getName(), table.getName()))
			return true;
		if (joinPlan == null)
			return false;
		// A column of another table still fails the match. If the join plan maps it to a column of
		// this table, the pair goes into the map that buildConditions hands to toConditions.
		ColumnNode replacement = joinPlan.resolve(lookup, table);
		if (replacement != null)
			replacementMap.put(lookup, replacement);
		return false;
	}

	/**
	 * Builds a propagation plan for a condition tree relative to the context table. Under OR, the
	 * level passed down is the lower of ValuePropagation and maxLevel in enum order; AND keeps
	 * maxLevel. PlanCache merges the two sides, and other node types give null.
	 */
	private PropagationPlan buildPlan(QueryNode predicate, TableRef context, List<TableRef> prior, boolean isJoinCondition,
			boolean isInner, PropagationLevel maxLevel, PlanMode planMode) throws Exception {
		if (predicate instanceof Comparison) {
			return buildJoinPlan((Comparison) predicate, context, prior, isJoinCondition, isInner, maxLevel);
		} else if (predicate instanceof BinaryCondition) {
			PropagationLevel innerLevel = maxLevel;
			BinaryCondition binary = (BinaryCondition) predicate;
			if (!isAndOperator(binary.getOperator())) {
				innerLevel = PropagationLevel.ValuePropagation;
				if (innerLevel.compareTo(maxLevel) > 0)
					innerLevel = maxLevel;
			}
			PropagationPlan left = buildPlan(binary.getLeft(), context, prior, isJoinCondition, isInner, innerLevel, planMode);
			PropagationPlan right = buildPlan(binary.getRight(), context, prior, isJoinCondition, isInner, innerLevel, planMode);
			return binary.getOperator() == LogicalOperator.And ? PlanCache.combineAnd(left, right, innerLevel, planMode)
					: PlanCache.combineOr(left, right, innerLevel, planMode);
		} else
			return null;
	}

	/**
	 * Succeeds only when every child is a plain, non-computed column node. At least one child must
	 * belong to the context table (the last such one is kept) and at least one must reference only
	 * prior tables. Any other child returns null.
	 */
	private PropagationPlan buildJoinPlan(Comparison predicate, TableRef context,
			List<TableRef> prior, boolean isJoinCondition,
			boolean isInner, PropagationLevel maxLevel) {
		ColumnNode lookupColumn = null;
		ComparisonList comparison = null;
		PropagationLevel currentLevel = maxLevel;
		// Negated comparisons become Inactive; non-equality ones are capped at ValuePropagation,
		// the same cap buildPlan applies under OR.
		if (predicate.isNegated())
			currentLevel = PropagationLevel.Inactive;
		else if (!isEqualOp(predicate.getOperator())) {
			currentLevel = PropagationLevel.ValuePropagation;
			if (currentLevel.compareTo(maxLevel) > 0)
				currentLevel = maxLevel;
		}
		for (ExpressionNode item : predicate.getChildren()) {
			if (!(item instanceof ColumnNode))
				return null;
			if (item.isComputed())
				return null;
			if (NameUtil.sameName(((ColumnReference) item).getTable().getName(), context.getName())) {
				lookupColumn = (ColumnNode) item;
			} else if (onlyReferences(item, prior)) {
				// For an outer join condition, value propagation is switched off unless the
				// prior-side item is a literal and the comparison is strict.
				if (currentLevel == PropagationLevel.ValuePropagation) {
					if (isJoinCondition && !isInner) {
						if (!item.isLiteral() || !predicate.isStrict())
							currentLevel = PropagationLevel.Inactive;
					}
				}
				if (comparison == null)
					comparison = new ComparisonList();
				ColumnExpression wrapper = new ColumnExpression((ColumnNode) item, schemaSource.getContext());
				PropagatedComparison condition = new PropagatedComparison(wrapper, predicate.getOperator(), currentLevel);
				comparison.add(condition);
			} else
				return null;
		}
		if (lookupColumn == null || (comparison == null))
			return null;
		ColumnExpression column = new ColumnExpression(lookupColumn, schemaSource.getContext());
		PropagationSource source = new PropagationSource(column, comparison);
		return new PropagationPlan(column, source, schemaSource);
	}

	/**
	 * True when every leaf under the node is a literal or a column of one of the listed tables,
	 * matched by name. A node with an empty child list is handled as a leaf.
	 */
	private boolean onlyReferences(QueryNode predicate,
			List<TableRef> tables) {
		List<QueryNode> children = predicate.getChildren();
		if (children != null && children.size() != 0) {
			for (QueryNode child : children) {
				if (!onlyReferences(child, tables))
					return false;
			}
			return true;
		}
		if (predicate.isLiteral())
			return true;
		if (!(predicate instanceof ColumnReference))
			return false;
		TableRef table = ((ColumnReference) predicate).getTable();
		for (TableRef in : tables) {
			if (NameUtil.sameName(table.getName(), in.getName()))
				return true;
		}
		return false;
	}

	/**
	 * For a linked table, the linked parent is handled first, recursively, so a chain is processed
	 * from its root. The plan is then built for the table joined to that parent instead of the
	 * given one. Each table is added to joinedTables only after its plan is built, so it serves as
	 * a prior table for the ones after it.
	 */
	private void addJoinedTable(JoinClause context, TableRef table, List<TableRef> joinedTables,
			boolean isJoinCondition, boolean isInner,
			PlanMode planMode) throws Exception {
		JoinClause joinClause = context;
		TableRef joinedTable = table;
		if (joinedTable.isLinked()) {
			TableRef linkedParent = joinedTable.getLinkedParent();
			addJoinedTable(joinClause, linkedParent, joinedTables, isJoinCondition, isInner, planMode);
			joinedTable = linkedParent.getJoin().getTable();
		}
		PropagationPlan plan = buildPlan(joinClause, joinedTable, joinedTables, isJoinCondition, isInner, PropagationLevel.Optimized, planMode);
		cache.store(joinedTable, plan, planMode);
		joinedTables.add(joinedTable);
	}

	/**
	 * Plans only join clauses that are conditions and not HAVING, ORDER BY or aggregate. For each
	 * such clause, tables are walked in list order with a fresh prior-table list. The join plan is
	 * created even when no join clause was found, and finished turns every later call into a
	 * no-op.
	 */
	public void prepare(List<QueryNode> where, List<TableRef> tables, PlanMode planMode) throws Exception {
		if (finished)
			return;
		for (QueryNode predicate : where) {
			if (predicate.isHaving() || predicate.isOrderBy() || !predicate.isCondition() || predicate.isAggregate())
				continue;
			if (!(predicate instanceof JoinClause))
				continue;
			JoinClause context = (JoinClause) predicate;
			JoinInfo join = context.getJoin();
			boolean isJoinCondition = join != null;
			// isInner is false whenever the clause carries no join info.
			boolean isInner = isJoinCondition && join.getType().equals(JoinType.INNER);
			List<TableRef> joinedTables = new ArrayList<TableRef>();
			for (TableRef table : tables) {
				addJoinedTable(context, table, joinedTables, isJoinCondition, isInner, planMode);
			}
		}
		initJoinPlan(tables, planMode);
		finished = true;
	}

	private void initJoinPlan(List<TableRef> tables, PlanMode planMode) throws Exception {
		if (joinPlan == null)
			joinPlan = new JoinPlan(tables, cache, planMode);
	}

	/**
	 * Reads a plan stored by prepare at the Optimized level; index is passed through to the cache
	 * to pick among the plans for context.
	 */
	public PropagationPlan getPlan(TableRef context, int index, PlanMode planMode) throws Exception {
		return cache.lookup(context, index, PropagationLevel.Optimized, planMode);
	}

	/**
	 * ANDs every branch of first with every branch of second, first-major. [a, b] and [c, d, e]
	 * give six branches: a∧c, a∧d, a∧e, b∧c, b∧d, b∧e. An empty list on either side yields an
	 * empty result.
	 */
	private List<ConditionBranch> crossProduct(List<ConditionBranch> first, List<ConditionBranch> second) throws Exception {
		List<ConditionBranch> combined = new ArrayList<ConditionBranch>();
		for (ConditionBranch cond1 : first) {
			for (ConditionBranch cond2 : second) {
				combined.add(cond1.and(cond2, schemaSource));
			}
		}
		return combined;
	}

	/**
	 * Clears conditionMap first, so conditions from an earlier call never carry over. It returns
	 * only the ORDER BY map; the conditions stay in the field.
	 */
	public HashMap<TableRef, String> getPushdownMap(
			List<QueryNode> where,
			List<TableRef> tables)
			throws Exception {
		conditionMap.clear();
		HashMap<TableRef, String> orderByMap = new HashMap<TableRef, String>();
		collectPushdowns(where, tables, conditionMap, orderByMap);
		return orderByMap;
	}

	/**
	 * Each table with a supported condition set contributes its branches, and branches of
	 * different tables are cross-multiplied, so tables with 2 and 3 branches give 6 WHERE strings.
	 * Tables with no set or an unsupported set add nothing.
	 */
	public WhereResult buildWhereClause(
			List<QueryNode> where, List<TableRef> tables,
			String customWhere)
			throws Exception {
		HashMap<TableRef, String> orderByMap = getPushdownMap(where, tables);
		boolean aggregate = false;
		List<ConditionBranch> conditions = new ArrayList<ConditionBranch>();

		for (TableRef table : tables) {
			ConditionSet cond = null;
			if (conditionMap.containsKey(table))
				cond = conditionMap.get(table);
			if (cond == null || !cond.isSupported())
				continue;
			if (cond.isAggregate())
				aggregate = true;
			List<ConditionBranch> branches = cond.getBranches();
			conditions = conditions.size() > 0 ? crossProduct(conditions, branches) : branches;
		}
		// The array always has at least one slot, so a lone customWhere, or an empty string, still
		// yields one clause. When conditions exist, each slot is overwritten: condition x with
		// customWhere c gives "WHERE x AND c".
		String[] expandedConditions = new String[conditions.size() > 0 ? conditions.size() : 1];
		expandedConditions[0] = customWhere != null ? "WHERE " + customWhere : "";
		for (int i = 0; i < conditions.size(); i++) {
			expandedConditions[i] = "WHERE " + conditions.get(i).toSql();
			if (customWhere != null)
				expandedConditions[i] += " AND " + customWhere;
		}
		// ORDER BY, LIMIT and OFFSET are appended only when a single WHERE string results, and the
		// ORDER BY comes from the first table.
		if (expandedConditions.length > 1)
			return new WhereResult(expandedConditions, aggregate);
		StringBuilder sqlBuilder = new StringBuilder(expandedConditions[0]);
		TableRef firstTable = tables.get(0);
		String orderBy = orderByMap.containsKey(firstTable) ? orderByMap.get(firstTable) : "";
		if (orderBy.length() > 0)
			sqlBuilder.append(orderBy);
		boolean canLimit = dialect.supportsLimit(offset);
		boolean canOffset = dialect.supportsOffset();
		// When the dialect cannot skip rows, the limit is widened to cover them: limit 10 with
		// offset 5 gives LIMIT 15 and no OFFSET.
		if (limit >= 0 && canLimit) {
			int limitValue = limit;
			if (offset >= 0 && !canOffset)
				limitValue += offset;
			sqlBuilder.append(" LIMIT ").append(limitValue);
		}
		// OFFSET 0 is never written, and the -1 left by incomplete pushdown fails the same test.
		if (offset > 0 && canOffset)
			sqlBuilder.append(" OFFSET ").append(offset);
		expandedConditions[0] = sqlBuilder.toString();
		return new WhereResult(expandedConditions, aggregate);
	}

	/**
	 * Reflects the most recent getPushdownMap or buildWhereClause call. A table with no entry, an
	 * unsupported set or a partial set reports false.
	 */
	public boolean isFullyPushed(TableRef table) {
		ConditionSet cond = null;
		if (conditionMap.containsKey(table))
			cond = conditionMap.get(table);
		return cond != null && cond.isSupported() && !cond.isPartial();
	}
}
