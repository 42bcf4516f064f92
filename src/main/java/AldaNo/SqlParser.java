/*
 * Turns one SQL string into an AST in two passes. The constructor first splits the whole text into
 * {type, text, position} tokens ending with an END token. The private reader methods then move one
 * shared cursor, pos, through that list; each consumes what it recognizes and returns a node.
 * Every `?` gets a ParameterNode numbered by its place in the text, and the params list is
 * attached only to the root node. The columns and stars lists collect the column references of the
 * SELECT being read, and resolve binds them to that SELECT's FROM tables once its clauses are
 * read.
 */
package AldaNo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the SQL the driver runs into its AST (a small recursive-descent parser):
 * <pre>
 * SELECT [DISTINCT] cols|*|t.* FROM table [alias] [[INNER|LEFT [OUTER]|CROSS] JOIN t2 [alias] [ON cond]]...
 *        [WHERE cond] [GROUP BY col, ...] [HAVING cond] [ORDER BY col [ASC|DESC], ...] [LIMIT n] [OFFSET m]
 *        [UNION [ALL] SELECT ...]...
 * EXEC|EXECUTE name [[@]p = value|?, ...]
 * {call name[(value|?, ...)]}
 * GETDELETED FROM table [WHERE cond]
 * </pre>
 * A table may be `(SELECT ...) alias`. Columns and values may be COUNT(*), COUNT, SUM, AVG, MIN and
 * MAX of an operand. Conditions: = != &lt;&gt; &lt; &lt;= &gt; &gt;= [NOT] LIKE, [NOT] IN (...),
 * [NOT] IN (SELECT ...), IS [NOT] NULL, AND, OR, NOT, parentheses. A `?` becomes a ParameterNode
 * bound later through SqlNode.bind.
 */
public final class SqlParser {
	/**
	 * Token kinds, stored as the first element of each token entry. END is added once, as the last
	 * token, so lookahead can stop there instead of running off the list.
	 */
	private static final int WORD = 0, QUOTED = 1, STRING = 2, NUMBER = 3, PARAM = 4, SYMBOL = 5, END = 6;
	// Words that end a table or column item, so they are never read as an alias.
	private static final List<String> RESERVED = Arrays.asList("SELECT", "FROM", "WHERE", "ORDER", "BY", "LIMIT",
			"OFFSET", "JOIN", "INNER", "LEFT", "OUTER", "CROSS", "ON", "AND", "OR", "NOT", "AS", "GROUP", "HAVING",
			"UNION", "IN", "LIKE", "IS", "NULL", "ASC", "DESC");
	private static final List<String> AGGREGATES = Arrays.asList("COUNT", "SUM", "AVG", "MIN", "MAX");

	private final String sql;
	/**
	 * Each entry is {Integer type, String text, Integer start offset}. Quoted strings and names
	 * hold their text with doubled quotes already collapsed, and the start offset is what error
	 * messages report.
	 */
	private final List<Object[]> tokens = new ArrayList<Object[]>(); // {type, text, position}
	private int pos;
	private final List<ParameterNode> params = new ArrayList<ParameterNode>();
	// The columns and stars of the SELECT being read; a nested SELECT binds its own.
	private List<ColumnNode> columns = new ArrayList<ColumnNode>();
	private List<SelectAllColumn> stars = new ArrayList<SelectAllColumn>();

	private SqlParser(String sql) throws ConnectorException {
		this.sql = sql;
		tokenize();
	}

	/** Parses one statement: a SelectQuery (also for GETDELETED), a SetQuery (UNION) or an ExecStatement. */
	public static SqlNode parse(String sql) throws ConnectorException {
		if (sql == null)
			throw new ConnectorException("500", "No SQL statement was given.");
		return new SqlParser(sql).statement();
	}

	private SqlNode statement() throws ConnectorException {
		// The first token must be a word or the `{` of a call escape. Its upper-cased text picks
		// the statement kind, so keywords match in any case.
		if (!isSymbol("{") && type() != WORD)
			throw error("a statement");
		String keyword = text().toUpperCase();
		SqlNode node;
		pos++;
		if (keyword.equals("{"))
			node = call();
		else if (keyword.equals("SELECT")) {
			node = select();
			// UNION nests to the left: `A UNION B UNION ALL C` becomes SetQuery(SetQuery(A, B,
			// false), C, true). Any ORDER BY, LIMIT or OFFSET after a branch is read by that
			// branch's select().
			while (acceptWord("UNION")) {
				boolean all = acceptWord("ALL");
				expectWord("SELECT");
				node = new SetQuery(node, select(), all);
			}
		}
		else if (keyword.equals("EXEC") || keyword.equals("EXECUTE"))
			node = exec();
		else if (keyword.equals("GETDELETED"))
			node = getDeleted();
		else
			throw new ConnectorException("500", "The driver does not run " + keyword + " statements.");
		// One trailing semicolon is allowed. Anything after it still fails the END check, so a
		// second statement in the same text is a syntax error.
		acceptSymbol(";");
		if (type() != END)
			throw error("the end of the statement");
		// Parameters of subqueries and UNION branches are in this same list, so bind on the root
		// fills every `?` in text order.
		node.setParameters(params);
		return node;
	}

	private SelectQuery select() throws ConnectorException {
		// Saves the enclosing SELECT's lists and starts fresh ones, so a subquery's columns
		// resolve against its own FROM. The outer lists are put back after resolve.
		List<ColumnNode> outerColumns = columns;
		List<SelectAllColumn> outerStars = stars;
		columns = new ArrayList<ColumnNode>();
		stars = new ArrayList<SelectAllColumn>();
		SelectQuery q = new SelectQuery();
		if (acceptWord("DISTINCT"))
			q.setClause(ClauseType.Distinct);
		NodeList<SelectColumn> list = new NodeList<SelectColumn>();
		do
			list.add(selectItem());
		while (acceptSymbol(","));
		q.setColumns(list);
		expectWord("FROM");
		q.setFrom(from());
		where(q);
		if (acceptWord("GROUP")) {
			expectWord("BY");
			do {
				ExpressionNode e = operand();
				e.setClause(ClauseType.GroupBy);
				q.getGroupBy().add(e);
			} while (acceptSymbol(","));
		}
		if (acceptWord("HAVING")) {
			q.setHaving(condition());
			q.getHaving().setClause(ClauseType.Having);
		}
		if (acceptWord("ORDER")) {
			expectWord("BY");
			OrderByList keys = new OrderByList();
			do {
				ExpressionNode e = operand();
				// ASC is optional and also the default when neither word follows the key.
				boolean desc = acceptWord("DESC");
				if (!desc)
					acceptWord("ASC");
				keys.add(new SortNode(e, desc ? SortDirection.Desc : SortDirection.Asc));
			} while (acceptSymbol(","));
			q.setOrderByClause(new OrderByClause(keys));
		}
		// LIMIT must come before OFFSET. With `OFFSET 5 LIMIT 10`, the LIMIT is left unread and
		// fails later as an unexpected token.
		if (acceptWord("LIMIT"))
			q.setLimit(count());
		if (acceptWord("OFFSET"))
			q.setOffset(count());
		resolve(q);
		columns = outerColumns;
		stars = outerStars;
		return q;
	}

	/**
	 * GETDELETED always selects one unqualified star from one table, with an optional alias and
	 * WHERE but no joins. The star has no qualifier, so it is not added to stars.
	 */
	private SelectQuery getDeleted() throws ConnectorException {
		expectWord("FROM");
		SelectQuery q = new SelectQuery();
		q.setGetDeleted(true);
		q.getColumns().add(new SelectAllColumn(null, null));
		q.setFrom(table(tableName(), null, null));
		where(q);
		resolve(q);
		return q;
	}

	private void where(SelectQuery q) throws ConnectorException {
		if (acceptWord("WHERE")) {
			q.setWhere(condition());
			q.getWhere().setClause(ClauseType.Where);
		}
	}

	private ExecStatement exec() throws ConnectorException {
		String name = name();
		while (acceptSymbol("."))
			name += "." + name();
		LinkedHashMap<String, ExpressionNode> values = new LinkedHashMap<String, ExpressionNode>();
		// The statement may end right after the name, giving an empty map. Each value is keyed by
		// its name with an optional `@`, and a repeated name replaces the earlier value in place.
		// Example: `EXEC s.p @a = 1, b = ?` gives name "s.p" and {a: 1, b: parameter 0}.
		if (type() != END && !isSymbol(";"))
			do {
				acceptSymbol("@");
				String key = name();
				expectSymbol("=");
				// A bare word is a text value here (EXEC p = abc), not a column.
				values.put(key, type() == WORD && !isWord("NULL") && !isWord("TRUE") && !isWord("FALSE")
						? new LiteralNode(next()) : value());
			} while (acceptSymbol(","));
		return new ExecStatement(name, values);
	}

	/** The JDBC call escape; its values go to the procedure's inputs in the order its script declares them. */
	private ExecStatement call() throws ConnectorException {
		// The `{` was already consumed by statement(). Both `{call p}` and `{call p()}` give no
		// arguments; values are positional and go to getArguments, while the named map stays
		// empty.
		expectWord("CALL");
		String name = name();
		while (acceptSymbol("."))
			name += "." + name();
		ExecStatement exec = new ExecStatement(name, new LinkedHashMap<String, ExpressionNode>());
		if (acceptSymbol("(") && !acceptSymbol(")")) {
			do
				exec.getArguments().add(value());
			while (acceptSymbol(","));
			expectSymbol(")");
		}
		expectSymbol("}");
		return exec;
	}

	private SelectColumn selectItem() throws ConnectorException {
		if (acceptSymbol("*")) {
			SelectAllColumn all = new SelectAllColumn(null, null);
			stars.add(all);
			return all;
		}
		// `t.*` needs three tokens: a name, `.` and `*`. next() takes the qualifier and pos += 2
		// skips the dot and the star.
		if ((type() == WORD || type() == QUOTED) && isSymbolAt(pos + 1, ".") && isSymbolAt(pos + 2, "*")) {
			SelectAllColumn all = new SelectAllColumn(next(), null);
			pos += 2;
			stars.add(all);
			return all;
		}
		ExpressionNode e = operand();
		return new SelectColumn(e, alias());
	}

	/** `[AS] alias`, or null. */
	private String alias() throws ConnectorException {
		if (acceptWord("AS"))
			return name();
		// A bare word counts as an alias unless it is reserved, so `SELECT a b FROM t` names
		// column a as b, while a reserved word such as FROM ends the item.
		if (type() == QUOTED || (type() == WORD && !RESERVED.contains(text().toUpperCase())))
			return next();
		return null;
	}

	/** The FROM chain: the tables are read first, then linked from the last one back. */
	private TableRef from() throws ConnectorException {
		// Three parallel lists: types[i] and conditions[i] describe the join between items[i] and
		// items[i + 1].
		List<TableRef> items = new ArrayList<TableRef>();
		List<JoinType> types = new ArrayList<JoinType>();
		List<Condition> conditions = new ArrayList<Condition>();
		items.add(tableItem());
		while (true) {
			// A bare JOIN and INNER JOIN both give INNER. A CROSS JOIN keeps this default type but
			// reads no ON; its null condition is what SqlWriter writes as CROSS.
			JoinType type = JoinType.INNER;
			boolean cross = false;
			if (acceptWord("LEFT")) {
				acceptWord("OUTER");
				type = JoinType.LEFT;
			} else if (acceptWord("CROSS"))
				cross = true;
			else if (!acceptWord("INNER") && !isWord("JOIN"))
				break;
			expectWord("JOIN");
			items.add(tableItem());
			Condition on = null;
			if (!cross) {
				expectWord("ON");
				on = condition();
			}
			types.add(type);
			conditions.add(on);
		}
		// Builds the chain from the last table back, copying each earlier item into a new TableRef
		// that carries a Join to the rest. Example: `a JOIN b ON c1 LEFT JOIN c ON c2` starts with
		// t = c, then makes b' = b with Join(LEFT, c, c2), then a' = a with Join(INNER, b', c1).
		TableRef t = items.get(items.size() - 1);
		for (int i = items.size() - 2; i >= 0; i--) {
			Join join = new Join(types.get(i), t, conditions.get(i), null, null);
			markJoin(conditions.get(i), join);
			TableRef item = items.get(i);
			t = new TableRef(item.getCatalog(), item.getSchema(), item.getAlias(), item.getTableName(), join,
					item.getSubquery(), null, null, null, null);
		}
		return t;
	}

	/** A table of FROM, not yet joined: a name, or `(SELECT ...) [AS] alias`. */
	private TableRef tableItem() throws ConnectorException {
		if (!acceptSymbol("("))
			return table(tableName(), null, null);
		expectWord("SELECT");
		SelectQuery subquery = select();
		expectSymbol(")");
		String alias = alias();
		// A subquery must have an alias. The result has no table name, only that alias and the
		// subquery.
		if (alias == null)
			throw error("an alias for the subquery");
		return table(new String[] { null, null, null, alias }, null, subquery);
	}

	private static TableRef table(String[] name, Join join, SelectQuery subquery) {
		// tableName gives {catalog, schema, table, alias}, but TableRef takes the alias before the
		// table name, hence index 3 before index 2.
		return new TableRef(name[0], name[1], name[3], name[2], join, subquery, null, null, null, null);
	}

	/** {catalog, schema, table, alias} of `[[catalog.]schema.]table [[AS] alias]`. */
	private String[] tableName() throws ConnectorException {
		List<String> parts = new ArrayList<String>();
		parts.add(name());
		// At most three dotted parts are read, then the list is padded with nulls at the front, so
		// `s.t x` gives {null, s, t, x}.
		while (parts.size() < 3 && acceptSymbol("."))
			parts.add(name());
		while (parts.size() < 3)
			parts.add(0, null);
		return new String[] { parts.get(0), parts.get(1), parts.get(2), alias() };
	}

	// The ON condition and each of its AND terms know their join, for the join planner.
	private static void markJoin(Condition c, Join join) {
		if (c == null)
			return;
		c.setJoin(join);
		// Only AND terms are marked one by one. An OR inside the ON is marked as a whole node, and
		// its branches are not.
		if (c instanceof BinaryCondition && ((BinaryCondition) c).getOperator() == LogicalOperator.And) {
			markJoin(((BinaryCondition) c).getLeft(), join);
			markJoin(((BinaryCondition) c).getRight(), join);
		}
	}

	/** Binds each column to the FROM table its qualifier names (alias first, then table name). */
	private void resolve(SelectQuery q) throws ConnectorException {
		List<TableRef> tables = q.getTables();
		// One placeholder TableRef stands for every unqualified column of a join, and the caller
		// binds those later.
		TableRef unknown = new TableRef(null);
		for (ColumnNode c : columns)
			c.setTable(find(c.getQualifier(), tables, unknown));
		// Unqualified stars are left unbound.
		for (SelectAllColumn s : stars)
			if (s.getQualifier() != null)
				s.setTable(find(s.getQualifier(), tables, unknown));
	}

	private static TableRef find(String qualifier, List<TableRef> tables, TableRef unknown) throws ConnectorException {
		// An unqualified column of a join is left for the caller, who knows the tables' columns.
		if (qualifier == null)
			return tables.size() == 1 ? tables.get(0) : unknown;
		// Aliases are tried before table names, so in `FROM t1 AS t2 JOIN t2 AS x` the qualifier
		// t2 binds to t1.
		for (TableRef t : tables)
			if (NameUtil.sameName(t.getAlias(), qualifier))
				return t;
		for (TableRef t : tables)
			if (NameUtil.sameName(t.getTableName(), qualifier))
				return t;
		throw new ConnectorException("500", "The name " + qualifier + " names no table of the FROM clause.");
	}

	private Condition condition() throws ConnectorException {
		// Precedence comes from the call chain: OR is weaker than AND, which is weaker than NOT
		// and parentheses. So `a = 1 OR b = 2 AND c = 3` is OR(a = 1, AND(b = 2, c = 3)). Both
		// loops build left-nested trees.
		Condition c = and();
		while (acceptWord("OR"))
			c = new BinaryCondition(c, LogicalOperator.Or, and());
		return c;
	}

	private Condition and() throws ConnectorException {
		Condition c = not();
		while (acceptWord("AND"))
			c = new BinaryCondition(c, LogicalOperator.And, not());
		return c;
	}

	// NOT is pushed into the comparisons, so every node below keeps a plain meaning.
	private Condition not() throws ConnectorException {
		// `NOT NOT x` calls negate twice.
		if (acceptWord("NOT"))
			return not().negate();
		// Parentheses only group; no node records them, so SqlWriter has to restore the grouping
		// where an OR sits under an AND.
		if (acceptSymbol("(")) {
			Condition c = condition();
			expectSymbol(")");
			return c;
		}
		return comparison();
	}

	private Condition comparison() throws ConnectorException {
		ExpressionNode left = operand();
		List<ExpressionNode> right = new ArrayList<ExpressionNode>();
		if (acceptWord("IS")) {
			boolean not = acceptWord("NOT");
			expectWord("NULL");
			// IS [NOT] NULL takes no right operand, so its value list stays empty.
			return new ComparisonCondition(left, not ? Operator.IS_NOT_NULL : Operator.IS_NULL, right);
		}
		boolean not = acceptWord("NOT");
		if (acceptWord("LIKE")) {
			right.add(operand());
			return new ComparisonCondition(left, not ? Operator.NOT_LIKE : Operator.LIKE, right);
		}
		if (acceptWord("IN")) {
			expectSymbol("(");
			if (acceptWord("SELECT"))
				right.add(new SubqueryNode(select()));
			else
				do
					right.add(operand());
				while (acceptSymbol(","));
			expectSymbol(")");
			return new ComparisonCondition(left, not ? Operator.NOT_IN : Operator.IN, right);
		}
		// After NOT only LIKE or IN may follow, so `a NOT = 1` fails here. A null from
		// Operator.fromSymbol means the symbol is not a comparison.
		OperatorType op = type() == SYMBOL && !not ? Operator.fromSymbol(text()) : null;
		if (op == null)
			throw error(not ? "LIKE or IN" : "a comparison operator");
		pos++;
		ExpressionNode value = operand();
		// The column goes on the left, so readers see `column op value`.
		if (!(left instanceof ColumnNode) && value instanceof ColumnNode) {
			// Example: `5 < price` becomes `price > 5` through op.mirror(). When both sides are
			// columns, or neither is, the order is kept. A `?` keeps the number it got from its
			// place in the text.
			right.add(left);
			return new ComparisonCondition(value, op.mirror(), right);
		}
		right.add(value);
		return new ComparisonCondition(left, op, right);
	}

	/** A column `[qualifier.]name`, an aggregate, or a value. */
	private ExpressionNode operand() throws ConnectorException {
		// A known aggregate name counts only when `(` follows, so a column named count stays a
		// column. Only COUNT takes `*`, which becomes a null argument. The argument is a full
		// operand, so aggregates may nest.
		if (type() == WORD && isSymbolAt(pos + 1, "(") && AGGREGATES.contains(text().toUpperCase())) {
			String function = next().toUpperCase();
			pos++;
			ExpressionNode argument = function.equals("COUNT") && acceptSymbol("*") ? null : operand();
			expectSymbol(")");
			return new AggregateNode(function, argument);
		}
		// NULL, TRUE and FALSE are values, not columns. Each column is recorded in columns so that
		// resolve can bind it to a table.
		if ((type() == WORD && !isWord("NULL") && !isWord("TRUE") && !isWord("FALSE")) || type() == QUOTED) {
			String first = next();
			ColumnNode c = acceptSymbol(".") ? new ColumnNode(first, name(), null) : new ColumnNode(null, first, null);
			columns.add(c);
			return c;
		}
		return value();
	}

	/** A literal or a `?`. */
	private ExpressionNode value() throws ConnectorException {
		int t = type();
		if (t == PARAM) {
			pos++;
			// The index is the count of earlier parameters, so the first `?` in the text is 0.
			ParameterNode node = new ParameterNode(params.size());
			params.add(node);
			return node;
		}
		if (t == STRING)
			return new LiteralNode(next());
		if (t == NUMBER)
			return new LiteralNode(new BigDecimal(next()));
		// A minus sign counts as part of a value only right before a number token, so `-5` and `-
		// 5` both give -5.
		if (isSymbol("-") && type(pos + 1) == NUMBER) {
			pos++;
			return new LiteralNode(new BigDecimal(next()).negate());
		}
		if (acceptWord("NULL"))
			return new LiteralNode(null);
		// Boolean.valueOf ignores case, so FALSE gives false and TRUE gives true.
		if (isWord("TRUE") || isWord("FALSE"))
			return new LiteralNode(Boolean.valueOf(next()));
		throw error("a column or a value");
	}

	/** The number of a LIMIT or OFFSET: a literal or a `?`. */
	private ExpressionNode count() throws ConnectorException {
		// Only an unsigned number or `?` is accepted, since `-` is a separate symbol token.
		if (type() != NUMBER && type() != PARAM)
			throw error("a number or ?");
		return value();
	}

	private String name() throws ConnectorException {
		if (type() != WORD && type() != QUOTED)
			throw error("a name");
		return next();
	}

	// ---- token access ----

	private int type() {
		return type(pos);
	}

	private int type(int i) {
		// Any index past the end reads the END token, so lookahead such as type(pos + 2) stays in
		// range.
		return (Integer) tokens.get(Math.min(i, tokens.size() - 1))[0];
	}

	private String text() {
		return (String) tokens.get(pos)[1];
	}

	private String next() {
		return (String) tokens.get(pos++)[1];
	}

	private boolean isWord(String word) {
		return type() == WORD && text().equalsIgnoreCase(word);
	}

	private boolean acceptWord(String word) {
		if (!isWord(word))
			return false;
		pos++;
		return true;
	}

	private void expectWord(String word) throws ConnectorException {
		if (!acceptWord(word))
			throw error(word);
	}

	private boolean isSymbolAt(int i, String symbol) {
		// The type test runs first: an index past the end reads as END, so tokens.get is never
		// reached with it.
		return type(i) == SYMBOL && tokens.get(i)[1].equals(symbol);
	}

	private boolean isSymbol(String symbol) {
		return isSymbolAt(pos, symbol);
	}

	private boolean acceptSymbol(String symbol) {
		if (!isSymbol(symbol))
			return false;
		pos++;
		return true;
	}

	private void expectSymbol(String symbol) throws ConnectorException {
		if (!acceptSymbol(symbol))
			throw error("'" + symbol + "'");
	}

	private ConnectorException error(String expected) {
		Object[] t = tokens.get(pos);
		// Example: `SELECT a FROM t WHERE` fails with "Syntax error at character 22 near the end
		// of the statement: expected a column or a value."
		String near = type() == END ? "the end of the statement" : "'" + t[1] + "'";
		return new ConnectorException("500", "Syntax error at character " + ((Integer) t[2] + 1) + " near " + near
				+ ": expected " + expected + ".");
	}

	// ---- tokenizer ----

	private void tokenize() throws ConnectorException {
		int i = 0, n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (sql.startsWith("--", i)) {
				// The `--` test comes before the single `-` symbol, so a double dash always starts
				// a comment, which runs to the newline or to the end of the text.
				while (i < n && sql.charAt(i) != '\n')
					i++;
			} else if (sql.startsWith("/*", i)) {
				i = sql.indexOf("*/", i + 2);
				if (i < 0)
					throw new ConnectorException("500", "Syntax error at character " + (start + 1) + ": unclosed comment.");
				i += 2;
			} else if (Character.isLetter(c) || c == '_') {
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'))
					i++;
				add(WORD, sql.substring(start, i), start);
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
				// A number starts with a digit, or a dot before a digit. Digits and dots are taken
				// greedily, and the BigDecimal check then rejects forms like 1.2.3. An exponent is
				// taken only if a digit follows the e and its optional sign, so `1.5e-3` is one
				// number, while in `2e` the e starts a new word.
				while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
					i++;
				if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
					int e = i + 1;
					if (e < n && (sql.charAt(e) == '+' || sql.charAt(e) == '-'))
						e++;
					if (e < n && Character.isDigit(sql.charAt(e))) {
						i = e;
						while (i < n && Character.isDigit(sql.charAt(i)))
							i++;
					}
				}
				String num = sql.substring(start, i);
				try {
					new BigDecimal(num);
				} catch (NumberFormatException ex) {
					throw new ConnectorException("500", "Syntax error at character " + (start + 1) + ": bad number " + num + ".");
				}
				add(NUMBER, num, start);
			} else if (c == '\'' || c == '"' || c == '[') {
				// Quotes inside are doubled: 'it''s', "a""b", [a]]b].
				char close = c == '[' ? ']' : c;
				// Single quotes give a STRING value; double quotes and brackets give a QUOTED
				// name.
				StringBuilder sb = new StringBuilder();
				i++;
				while (true) {
					if (i >= n)
						throw new ConnectorException("500", "Syntax error at character " + (start + 1) + ": unclosed "
								+ (c == '\'' ? "string." : "name."));
					char d = sql.charAt(i++);
					if (d == close) {
						if (i < n && sql.charAt(i) == close) {
							sb.append(close);
							i++;
						} else
							break;
					} else
						sb.append(d);
				}
				add(c == '\'' ? STRING : QUOTED, sb.toString(), start);
			} else if (c == '?') {
				add(PARAM, "?", i++);
			} else if (sql.startsWith("<=", i) || sql.startsWith(">=", i) || sql.startsWith("<>", i)
					|| sql.startsWith("!=", i)) {
				// Two-character operators are tested before single characters, so `<=` is not
				// split into `<` and `=`. A lone `!` matches no rule and is an error.
				add(SYMBOL, sql.substring(i, i + 2), i);
				i += 2;
			} else if ("=<>(),.*;-@{}".indexOf(c) >= 0) {
				add(SYMBOL, String.valueOf(c), i++);
			} else
				throw new ConnectorException("500", "Syntax error at character " + (i + 1) + ": unexpected '" + c + "'.");
		}
		// END is placed at the text length, so its error position points just past the last
		// character.
		add(END, "", n);
	}

	private void add(int type, String text, int position) {
		tokens.add(new Object[] { type, text, position });
	}
}
