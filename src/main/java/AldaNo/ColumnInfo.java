package AldaNo;

import java.sql.Types;

/**
 * A column of a table with its SQL type (a java.sql.Types value). Built from a column row of
 * ColumnMetadataBuilder (ColumnName, DataTypeName, ...) or from a script's attr element (name,
 * xs:type, key, other:... attributes).
 */
public class ColumnInfo extends ColumnDef {

    private final int dataType;

    public ColumnInfo(String name, int dataType) {
        super(name);
        this.dataType = dataType;
    }

    /** A column from a description row; every value of the row becomes an attribute. */
    public ColumnInfo(DataItem row) {
        super(TextUtil.coalesce(row.get("ColumnName"), row.get("name")));
        attributes.copyFrom(row, true);
        if (!TextUtil.isEmpty(row.get("DataTypeName")))
            dataType = SqlTypeNames.getType(row.get("DataTypeName"));
        else
            dataType = SqlTypeNames.fromXsType(TextUtil.coalesce(row.get("xs:type"), row.get("type")));
    }

    /** The java.sql.Types value, e.g. 12 for VARCHAR or 93 for TIMESTAMP. */
    public int getDataType() {
        return dataType;
    }

    /** True for the record id column, named id in Vault (by its internal name or its own). */
    public boolean isId() {
        return TextUtil.equalsIgnoreCase(TextUtil.coalesce(getAttribute("other:internalname"), name), "id");
    }

    static ColumnInfo allColumns(Iterable<ColumnInfo> columns) {
        // The "*" of a select list is queryable only when every column is.
        boolean queryable = true;
        for (ColumnInfo c : columns)
            queryable &= TextUtil.toBoolean(c.getAttribute("other:queryable"), false);
        ColumnInfo all = new ColumnInfo("*", Types.VARCHAR);
        all.setAttribute("other:queryable", String.valueOf(queryable));
        return all;
    }
}
