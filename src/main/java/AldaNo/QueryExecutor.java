package AldaNo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads one table's rows with given request parameters (a SELECT * whose conditions are already
 * taken), and hands them out one by one from a start row, at most a page size of them.
 */
public class QueryExecutor {

    private final ServerContext context;
    private final TableMetadata table;
    private final Hashtable<String, FilterEntry> parameters;
    private RecordFormatter formatter;
    private int startRow = 1;
    private int pageSize = -1;
    private Vector<DataItem> rows;
    private int position = -1;
    private VaultObjectRecord record;

    public QueryExecutor(ServerContext context, TableMetadata table, Hashtable<String, FilterEntry> parameters,
            ResultFormatter formatter) {
        this.context = context;
        this.table = table;
        this.parameters = parameters;
        if (formatter instanceof RecordFormatter)
            this.formatter = (RecordFormatter) formatter;
    }

    /** The first row handed out, counted from 1. */
    public void setStartRow(int row) {
        startRow = Math.max(1, row);
    }

    /** At most this many rows are handed out; -1 for all. */
    public void setPageSize(int size) {
        pageSize = size;
    }

    public void setFormatter(RecordFormatter formatter) {
        this.formatter = formatter;
    }

    private void load() throws ConnectorException {
        ServerContext run = new ServerContext(context.getConnection(), new DataItem(), null);
        run.setOperationType(context.getOperationType());
        run.setObject("tablemetadata", table);
        VaultQuery query = new VaultQuery();
        query.setConfig(RestClient.loadObjectConfig(run, table.getName(), true));
        query.getFilters().putAll(parameters);
        run.setObject("vaultquery", query);
        new VaultConnector().execute(run);
        rows = run.getRows();
        position = startRow - 2;
    }

    /** True once every row to hand out has been read. */
    public boolean isFinished() {
        return rows != null && (position + 1 >= rows.size() || (pageSize >= 0 && position + 2 - startRow >= pageSize));
    }

    /** Moves count rows on (at least one); false when there is no such row. Reads on first use. */
    public boolean next(int count) throws ConnectorException {
        if (rows == null)
            load();
        for (int i = 0; i < Math.max(1, count); i++) {
            if (isFinished())
                return false;
            position++;
        }
        record = new VaultObjectRecord();
        record.copyFrom(rows.get(position), true);
        if (formatter != null)
            formatter.formatRecord(record);
        return true;
    }

    /** The current row. */
    public VaultObjectRecord getRecord() {
        return record;
    }
}
