package AldaNo;

/** One condition taken by a query as a request parameter: the field, its value, the operator, the column. */
public class FilterEntry {

    private final String name;
    private final String value;
    private final OperatorType operator;
    private final ColumnInfo column;

    public FilterEntry(String name, String value, OperatorType operator, ColumnInfo column) {
        this.name = name;
        this.value = value;
        this.operator = operator;
        this.column = column;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public OperatorType getOperator() {
        return operator;
    }

    /** The table column the condition reads; null for a plain named parameter. */
    public ColumnInfo getColumn() {
        return column;
    }
}
