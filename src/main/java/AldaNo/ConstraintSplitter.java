package AldaNo;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Rewrites a SELECT with only INNER joins so that join conditions referring to more than the
 * driver table move into the WHERE clause, and select columns are renamed against the driver.
 */
class ConstraintSplitter extends QueryVisitor {
    private ColumnRenamer renamer = new ColumnRenamer();

    /**
     * Constructor
     *
     * @param parent Parent visitor
     * @param errors List of exceptions
     */
    public ConstraintSplitter(QueryVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    /**
     * Try to move join conditions that do not only refer to the driver into the Where clause.
     *
     * @param node    Node to process
     * @param context Visit context
     * @throws Exception
     */
    @Override
    public void visit(SqlNode node, VisitContext context) throws Exception {
        // Do nothing if not a query node
        if (!(node instanceof QueryNode))
            return;

        // Handle set operations such as UNION
        if (node instanceof SetQuery) {
            SetQuery setNode = (SetQuery) node;
            // Each branch of a set operation is rewritten on its own, and the set node itself
            // keeps no FROM or WHERE of its own to change.
            visit(setNode.getLeft(), context);
            visit(setNode.getRight(), context);
            return;
        }
        SelectQuery query = (SelectQuery) node;

        // Subqueries are handled first, so nested selects are rewritten even when this query is
        // left alone because of an outer join.
        query.visitSubqueries(new SubqueryVisitor(this, errors, context));

        // Do nothing unless all joins are INNER
        NodeList fields = query.getColumns();
        Condition where = query.getWhere();
        TableRef from = query.getFrom();
        NodeList joins = query.getJoins();
        boolean hasOnlyInner = true;
        if (joins != null) {
            Iterator iterator = joins.iterator();
            while (iterator.hasNext()) {
                Join join = (Join) iterator.next();
                // Moving an ON condition into WHERE keeps the result only for INNER joins; one
                // outer join anywhere leaves the whole query unchanged.
                if (JoinType.INNER != join.getType()) {
                    hasOnlyInner = false;
                    break;
                }
            }
        }
        if (!hasOnlyInner)
            return;

        // A FROM with no join has nothing to split.
        if (ObjectUtil.isNull(from.getJoin()))
            return;

        // Try to rotate joins and split conditions per join
        TableRef[] xfrom = {from};
        // One-element arrays act as in/out parameters, so splitBranches can replace both the FROM
        // chain and the WHERE clause.
        Condition[] xwhere = {where};
        ConstraintSplitter.splitBranches(xfrom, xwhere);
        // The driver is matched by table name only, without catalog, schema or alias.
        TableRef newFrom = new TableRef(from.getTableName());

        // Rewrite expressions from subsequent joins to the driver
        renamer.setDriver(newFrom);
        for (int i = 0; i < fields.size(); i++) {
            SelectColumn field = (SelectColumn) fields.get(i);
            SelectColumn newField = (SelectColumn) QueryRewriter.rewrite(field, null, renamer);
            // Only columns that the rewriter actually replaced are stored back; an identical
            // reference means nothing changed.
            if (newField != field)
                fields.set(i, newField);
        }

        // Update query
        query.setColumns(fields);
        // The WHERE is stored from the split result, which may now hold terms taken from join
        // conditions.
        query.setWhere(xwhere[0]);
        query.setFrom(xfrom[0]);
    }

    /**
     * Rebuild the chain of joins, moving the join constraints that do not
     * only refer to the driver into the Where clause.
     * <p>
     * NOTE: assumes all joins as INNER
     *
     * @param xfrom  in/out joins
     * @param xwhere in/out where clause
     * @throws Exception
     */
    private static void splitBranches(TableRef[] xfrom, Condition[] xwhere)
            throws Exception {
        TableRef from = xfrom[0];
        TableRef res = xfrom[0];
        TableRef prev;
        TableRef next;
        Condition where = xwhere[0];

        // The slot is cleared so it only collects the terms split off the join conditions; the
        // original WHERE is merged back at the end.
        xwhere[0] = null;

        // Split off Join objects
        next = from;
        // Each entry is a copy of one table in the chain, holding its possibly trimmed join; the
        // entries still point at the old tables after them until the chain is rebuilt.
        List branches = new Vector();
        while (true) {
            Join join = next.getJoin();
            if (join != null) {
                prev = next;

                // First split join constraint
                Condition jcon = join.getCondition();
                // A condition that refers only to the driver stays in the ON clause untouched.
                if (!QueryRewriter.isDriverOnly(jcon)) {
                    Condition[] cons = {jcon};
                    ConstraintSplitter.splitCondition(cons, xwhere);
                    join = new Join(join.getType(), join.getTable(),
                            cons[0], join.getUsingColumns(), join.getJoinHints());
                }
                next = join.getTable();
                prev = new TableRef(prev.getCatalog(), prev.getSchema(),
                        prev.getAlias(), prev.getTableName(), join,
                        prev.getSubquery(), prev.getIndexHints(), prev.getPivot(), prev.getUnpivot(),
                        prev.getSample());

                branches.add(prev);
            } else {
                // end of the join chain
                break;
            }
        }

        // Rebuild Join chain
        if (branches.size() > 0)
            res = (TableRef) branches.get(branches.size() - 1);
        // Builds the chain from the tail backwards so each table's join points at the rebuilt rest
        // of the chain. For three entries A, B, C, B is first joined to C, then A to that result.
        for (int i = branches.size() - 1; i >= 1; i--) {
            prev = res;
            next = (TableRef) branches.get(i - 1);
            Join join = next.getJoin();
            res = new TableRef(next.getCatalog(), next.getSchema(),
                    next.getAlias(), next.getTableName(),
                    new Join(join.getType(), prev, join.getCondition(), join.getUsingColumns(), join.getJoinHints()),
                    next.getSubquery(), next.getIndexHints(), next.getPivot(), next.getUnpivot(),
                    next.getSample());
        }
        xfrom[0] = res;

        // Rebuild all constraints
        if (where != null) {
            // The original WHERE goes on the left of the AND, so it is evaluated ahead of the
            // moved join terms.
            if (xwhere[0] != null)
                xwhere[0] = new BinaryCondition(where, LogicalOperator.And, xwhere[0]);
            else
                xwhere[0] = where;
        }
    }

    /**
     * Split a condition into the terms that only refer to the driver, which
     * stay in place, and all other terms, which are collected.
     *
     * @param xwhere In/out condition to split
     * @param xjoin  In/out collected terms
     * @throws Exception
     */
    private static void splitCondition(Condition[] xwhere, Condition[] xjoin)
            throws Exception {
        // Only AND trees and single comparisons are split; an OR tree (whose terms cannot move
        // apart) and any other condition type are left in place unchanged.
        Condition whereExpr = xwhere[0];
        Condition outWhere = xwhere[0];
        Condition joinExpr = xjoin[0];
        Condition outJoin = xjoin[0];

        boolean lsplit = false;
        boolean rsplit = false;

        if (whereExpr instanceof BinaryCondition && ((BinaryCondition) whereExpr).getOperator() == LogicalOperator.And) {
            BinaryCondition clause = (BinaryCondition) xwhere[0];
            Condition ljoin = clause.getLeft();
            Condition[] xlhs = {ljoin};

            //if a join involved, split out everything
            if (!QueryRewriter.isDriverOnly(ljoin)) {
                lsplit = true;
                // Non-driver terms are pulled out of each side by recursion, so a side may end up
                // null when all of its terms moved.
                ConstraintSplitter.splitCondition(xlhs, xjoin);
            }

            Condition rjoin = clause.getRight();
            Condition[] xrhs = {rjoin};
            if (!QueryRewriter.isDriverOnly(rjoin)) {
                rsplit = true;
                ConstraintSplitter.splitCondition(xrhs, xjoin);
            }

            // If nothing was split, the clause and the collected terms stay as they were.
            if (lsplit || rsplit) {
                if (xlhs[0] != null && xrhs[0] != null) {
                    // The remaining sides keep the AND; the moved terms are ANDed in WHERE.
                    outWhere = new BinaryCondition(xlhs[0], clause.getOperator(), xrhs[0]);
                    outJoin = xjoin[0];
                } else if (xlhs[0] != null) {
                    outWhere = xlhs[0];
                    outJoin = xjoin[0];
                } else if (xrhs[0] != null) {
                    outWhere = xrhs[0];
                    outJoin = xjoin[0];
                } else {
                    // Every term moved, so nothing stays in this condition.
                    outWhere = null;
                    outJoin = xjoin[0];
                }
            }
        } else if (whereExpr instanceof ComparisonCondition) {
            ComparisonCondition con = (ComparisonCondition) whereExpr;
            if (!QueryRewriter.isDriverOnly(con)) {
                //move into the collected terms
                outWhere = null;
                // The new term is appended with AND to what was collected before this call.
                if (outJoin != null)
                    outJoin = new BinaryCondition(joinExpr, LogicalOperator.And, con);
                else
                    outJoin = con;
            }
        }
        xwhere[0] = outWhere;
        xjoin[0] = outJoin;
    }
}
