package AldaNo;

import java.util.Hashtable;
import java.util.List;

/** A list of the records of one table read through a DataSource, with request parameters. */
abstract class ResultSetBase {

    protected DataSource dataSource;
    protected ServerContext context;
    /** The table's name. */
    protected Object key;
    /** Conditions taken as request parameters, by lower-case column name; may be null. */
    protected Hashtable<String, FilterEntry> parameters;

    @SuppressWarnings("unchecked")
    protected ResultSetBase(DataSource dataSource, ServerContext context, Object key, Hashtable parameters) {
        this.dataSource = dataSource;
        this.context = context;
        this.key = key;
        this.parameters = parameters;
    }

    public abstract void open() throws Exception;

    public abstract List<VaultObjectRecord> getRecords() throws ConnectorException;
}
