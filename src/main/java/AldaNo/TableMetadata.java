package AldaNo;

import java.util.List;
import java.util.Vector;

/**
 * A table's description: its attributes as name/value pairs (other:endpoint, other:queryable,
 * other:repeatelement, other:metadataurl, ...) and its columns.
 */
public class TableMetadata extends DataItem {

    private final Vector<ColumnInfo> columns = new Vector<ColumnInfo>();

    public TableMetadata() {
    }

    public TableMetadata(String name) {
        super(name);
    }

    public String getName() {
        return name;
    }

    public void addColumn(ColumnInfo column) {
        columns.add(column);
    }

    /** The columns in order. */
    public List<ColumnInfo> getColumns() {
        return columns;
    }

    public boolean hasColumns() {
        return !columns.isEmpty();
    }

    /**
     * A column by name, ignoring case; "*" gives a column standing for all columns (queryable when
     * all are). Null when there is no such column.
     */
    public ColumnInfo getColumn(String columnName) {
        if ("*".equals(columnName))
            return ColumnInfo.allColumns(columns);
        for (ColumnInfo c : columns)
            if (c.getName().equalsIgnoreCase(columnName))
                return c;
        return null;
    }

    /** Copies another description's attributes and columns into this one. */
    public void copyFrom(TableMetadata other) {
        copyFrom(other, true);
        columns.addAll(other.getColumns());
    }
}
