package AldaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * How rows of earlier tables restrict what is fetched of a later one. Without union each source
 * restricts the table alone (AND), so any one may be used; with union (OR) a row may match any
 * source, so the values of all of them are needed.
 */
public class PropagationPlan {
	private final ColumnExpression column;
	private final List<PropagationSource> sources;
	private final boolean union;
	private final PropagationLevel level;
	private final SchemaSource schema;

	public PropagationPlan(ColumnExpression column, PropagationSource source, SchemaSource schema) {
		this.column = column;
		this.sources = new ArrayList<PropagationSource>();
		this.sources.add(source);
		this.union = false;
		this.level = source.getLevel();
		this.schema = schema;
	}

	PropagationPlan(List<PropagationSource> sources, boolean union, PropagationLevel level, SchemaSource schema) {
		this.column = sources.get(0).getColumn();
		this.sources = sources;
		this.union = union;
		this.level = level;
		this.schema = schema;
	}

	/** The planned table's column of the first source. */
	public ColumnExpression getColumn() {
		return column;
	}

	public List<PropagationSource> getSources() {
		return sources;
	}

	public boolean isUnion() {
		return union;
	}

	public PropagationLevel getLevel() {
		return level;
	}

	public SchemaSource getSchema() {
		return schema;
	}

	/** This plan with its level lowered to max when it is above it. */
	PropagationPlan cap(PropagationLevel max) {
		return level.compareTo(max) <= 0 ? this : new PropagationPlan(sources, union, max, schema);
	}
}
