package AldaNo;

/**
 * A record that stands for one row handed out by a QueuedResultIterator. It holds the row's values
 * itself and keeps the row, so the row can be read or copied as it arrived.
 */
public class RowResultSet extends VaultObjectRecord {

    private final DataItem row;
    private boolean resultSetMode;

    public RowResultSet(DataItem row) {
        this.row = row == null ? new DataItem() : row;
        copyFrom(this.row, true);
        name = this.row.name;
    }

    public DataItem getRow() {
        return row;
    }

    /** True marks the record as the carrier of a whole call's results rather than a plain row. */
    public void setResultSetMode(boolean on) {
        resultSetMode = on;
    }

    public boolean isResultSetMode() {
        return resultSetMode;
    }
}
