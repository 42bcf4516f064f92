package AldaNo;

/** The source a query is planned for: its dialect and the context expressions are read in. */
public class SchemaSource {
	private final SqlDialect dialect;
	private final VisitContext context;

	public SchemaSource(SqlDialect dialect, VisitContext context) {
		this.dialect = dialect;
		this.context = context;
	}

	public SqlDialect getDialect() {
		return dialect;
	}

	public VisitContext getContext() {
		return context;
	}
}
