/*
 * Stand-in for the Veeva Vault REST API, used by the tests and the README; not the real service.
 * This file holds the VQL subset the stand-in answers: SELECT f, ... FROM obj [WHERE ...]
 * [ORDER BY f Asc|Desc, ...] [LIMIT n] [OFFSET m] [PAGESIZE n].
 */
package vaultstub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** One parsed VQL statement, which filters, sorts, cuts and projects a list of records. */
final class Vql {
	/** A WHERE node: AND/OR with two sides, or a comparison of a field with literal values. */
	static final class Cond {
		String op, field;
		Cond left, right;
		final List<Object> values = new ArrayList<Object>();
	}

	final List<String> fields = new ArrayList<String>();
	final List<String[]> order = new ArrayList<String[]>();
	String from;
	Cond where;
	int limit = -1, offset = 0, pageSize = -1;

	private final List<String> tokens = new ArrayList<String>();
	private int pos;

	// strings keep their opening quote so they stay apart from names and numbers
	private static final Pattern TOKEN = Pattern.compile(
			"(?:('(?:\\\\.|[^'\\\\])*')|(!=|<>|<=|>=|[=<>(),*])|([-+]?\\d+(?:\\.\\d+)?(?![\\w.]))|([\\w.]+))\\s*");
	private static final Pattern DATE = Pattern.compile(
			"(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,9}))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");

	/** Parses a statement; a syntax error is an IllegalArgumentException with the reason. */
	static Vql parse(String q) {
		Vql v = new Vql();
		String text = q == null ? "" : q.trim();
		Matcher m = TOKEN.matcher(text);
		for (int at = 0; at < text.length(); at = m.end()) {
			if (!m.region(at, text.length()).lookingAt())
				throw new IllegalArgumentException("Unexpected character at position " + at + " in query.");
			String s = m.group(1); // a string literal: unescape \' and \\
			v.tokens.add(s != null ? "'" + s.substring(1, s.length() - 1).replaceAll("\\\\(.)", "$1")
					: m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
		}
		v.parseStatement();
		return v;
	}

	private void parseStatement() {
		expect("SELECT");
		do {
			fields.add(next("a field name"));
		} while (accept(","));
		expect("FROM");
		from = name();
		if (accept("WHERE"))
			where = or();
		if (accept("ORDER")) {
			expect("BY");
			do {
				String f = name();
				String dir = accept("DESC") ? "desc" : "asc";
				if (dir.equals("asc"))
					accept("ASC");
				order.add(new String[] { f, dir });
			} while (accept(","));
		}
		while (pos < tokens.size()) {
			if (accept("LIMIT"))
				limit = number();
			else if (accept("OFFSET") || accept("PAGEOFFSET"))
				offset = number();
			else if (accept("PAGESIZE"))
				pageSize = number();
			else
				throw new IllegalArgumentException("Unexpected token [" + tokens.get(pos) + "] in query.");
		}
	}

	private Cond or() {
		Cond c = and();
		while (accept("OR"))
			c = join("OR", c, and());
		return c;
	}

	private Cond and() {
		Cond c = comparison();
		while (accept("AND"))
			c = join("AND", c, comparison());
		return c;
	}

	private static Cond join(String op, Cond l, Cond r) {
		Cond c = new Cond();
		c.op = op;
		c.left = l;
		c.right = r;
		return c;
	}

	private Cond comparison() {
		if (accept("(")) {
			Cond c = or();
			expect(")");
			return c;
		}
		Cond c = new Cond();
		c.field = name();
		String op = next("an operator").toUpperCase();
		c.op = op.equals("<>") ? "!=" : op;
		if (c.op.equals("IN")) {
			expect("(");
			do {
				c.values.add(literal());
			} while (accept(","));
			expect(")");
		} else if (c.op.matches("=|!=|<|<=|>|>=|LIKE")) {
			c.values.add(literal());
		} else
			throw new IllegalArgumentException("Unknown operator [" + op + "] in query.");
		return c;
	}

	/** A literal: strings keep a leading quote mark, null stays null. */
	private Object literal() {
		String t = next("a value");
		if (t.startsWith("'"))
			return t;
		if (t.equalsIgnoreCase("null"))
			return null;
		if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false") || t.matches("[-+]?\\d+(\\.\\d+)?"))
			return "'" + t.toLowerCase();
		throw new IllegalArgumentException("Invalid value [" + t + "] in query.");
	}

	private String name() {
		return next("a name", "[A-Za-z_][\\w.]*");
	}

	private int number() {
		return Integer.parseInt(next("a number", "\\d{1,9}"));
	}

	private String next(String what, String form) {
		String t = next(what);
		if (!t.matches(form))
			throw new IllegalArgumentException("Expected " + what + " but found [" + t + "].");
		return t;
	}

	private String next(String what) {
		if (pos >= tokens.size())
			throw new IllegalArgumentException("Query ended where " + what + " was expected.");
		return tokens.get(pos++);
	}

	private boolean accept(String word) {
		if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String word) {
		if (!accept(word))
			throw new IllegalArgumentException("Expected " + word + (pos < tokens.size() ? " but found [" + tokens.get(pos) + "]." : " at the end of the query."));
	}

	/**
	 * Replaces every field name with its spelling in the object's metadata (keyed lower case), so
	 * the records can be read by name; "*" stands for all fields.
	 */
	void resolve(Map<String, String> known) {
		List<String> all = new ArrayList<String>();
		for (String f : fields) {
			if (f.equals("*"))
				all.addAll(known.values());
			else
				all.add(canonical(f, known));
		}
		fields.clear();
		fields.addAll(all);
		for (String[] o : order)
			o[0] = canonical(o[0], known);
		resolve(where, known);
	}

	private static void resolve(Cond c, Map<String, String> known) {
		if (c == null)
			return;
		if (c.field != null)
			c.field = canonical(c.field, known);
		resolve(c.left, known);
		resolve(c.right, known);
	}

	private static String canonical(String f, Map<String, String> known) {
		String c = known.get(f.toLowerCase());
		if (c == null)
			throw new IllegalArgumentException("Invalid field name [" + f + "] in query.");
		return c;
	}

	/** Runs the statement: WHERE, ORDER BY, OFFSET, LIMIT, then keeps only the selected fields. */
	List<ObjectNode> run(List<ObjectNode> records) {
		List<ObjectNode> hits = new ArrayList<ObjectNode>();
		for (ObjectNode r : records)
			if (where == null || test(where, r))
				hits.add(r);
		Collections.sort(hits, new Comparator<ObjectNode>() {
			public int compare(ObjectNode a, ObjectNode b) {
				for (String[] o : order) {
					int c = compareNodes(a.get(o[0]), b.get(o[0]));
					if (c != 0)
						return o[1].equals("desc") ? -c : c;
				}
				return 0;
			}
		});
		int end = limit >= 0 ? Math.min(hits.size(), offset + limit) : hits.size();
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (int i = offset; i < end; i++) {
			ObjectNode row = JsonNodeFactory.instance.objectNode();
			for (String f : fields)
				row.set(f, hits.get(i).has(f) ? hits.get(i).get(f) : JsonNodeFactory.instance.nullNode());
			out.add(row);
		}
		return out;
	}

	static boolean test(Cond c, ObjectNode r) {
		if (c.op.equals("AND"))
			return test(c.left, r) && test(c.right, r);
		if (c.op.equals("OR"))
			return test(c.left, r) || test(c.right, r);
		JsonNode v = r.get(c.field);
		if (v != null && v.isArray()) { // a multi-value field matches when one of its values does
			for (JsonNode e : v)
				if (matches(c, e))
					return true;
			return false;
		}
		return matches(c, v);
	}

	private static boolean matches(Cond c, JsonNode v) {
		boolean isNull = v == null || v.isNull();
		for (Object lit : c.values) {
			if (lit == null) {
				if (c.op.equals("=") || c.op.equals("IN") ? isNull : c.op.equals("!=") && !isNull)
					return true;
				continue;
			}
			if (isNull)
				continue;
			String want = ((String) lit).substring(1);
			if (c.op.equals("LIKE")) {
				StringBuilder rx = new StringBuilder(); // % matches any run of characters
				for (String part : want.split("%", -1))
					rx.append(rx.length() > 0 ? ".*" : "").append(Pattern.quote(part));
				if (Pattern.compile(rx.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v.asText()).matches())
					return true;
				continue;
			}
			int cmp = compareText(v.asText(), want);
			if (c.op.equals("=") || c.op.equals("IN") ? cmp == 0 : c.op.equals("!=") ? cmp != 0
					: c.op.equals("<") ? cmp < 0 : c.op.equals("<=") ? cmp <= 0 : c.op.equals(">") ? cmp > 0 : cmp >= 0)
				return true;
		}
		return false;
	}

	/** Orders two values, nulls first. */
	static int compareNodes(JsonNode a, JsonNode b) {
		boolean na = a == null || a.isNull(), nb = b == null || b.isNull();
		if (na || nb)
			return na == nb ? 0 : na ? -1 : 1;
		return compareText(a.asText(), b.asText());
	}

	/** Numbers compare as numbers, dates as instants, true/false ignoring case, the rest as text. */
	static int compareText(String a, String b) {
		Double x = number(a), y = number(b);
		if (x != null && y != null)
			return Double.compare(x, y);
		Long d = date(a), e = date(b);
		if (d != null && e != null)
			return Long.compare(d, e);
		if (a.matches("(?i)true|false") && b.matches("(?i)true|false"))
			return a.toLowerCase().compareTo(b.toLowerCase());
		return a.compareTo(b);
	}

	private static Double number(String s) {
		try {
			return s.matches("\\s*[-+]?\\d+(\\.\\d+)?([eE][-+]?\\d+)?\\s*") ? Double.valueOf(s.trim()) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Epoch milliseconds of a date or date-time text (UTC when no zone is given), else null. */
	static Long date(String s) {
		Matcher m = DATE.matcher(s == null ? "" : s.trim());
		if (!m.matches())
			return null;
		try {
			LocalDate d = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			LocalDateTime t = d.atStartOfDay();
			if (m.group(4) != null)
				t = t.withHour(Integer.parseInt(m.group(4))).withMinute(Integer.parseInt(m.group(5)))
						.withSecond(m.group(6) == null ? 0 : Integer.parseInt(m.group(6)))
						.withNano(m.group(7) == null ? 0 : Integer.parseInt((m.group(7) + "00000000").substring(0, 9)));
			String z = m.group(8);
			ZoneOffset zone = z == null || z.equals("Z") ? ZoneOffset.UTC : ZoneOffset.of(z.length() == 5 ? z.substring(0, 3) + ":" + z.substring(3) : z);
			return t.toInstant(zone).toEpochMilli();
		} catch (RuntimeException e) { // e.g. month 13: not a date, so compared as text
			return null;
		}
	}
}
