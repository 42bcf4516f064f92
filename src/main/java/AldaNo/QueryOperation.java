package AldaNo;

/** An operation a task registers for a kind of query; the task runs it on its context. */
public abstract class QueryOperation {

    /** The kinds of query an operation can be registered for. */
    public enum Kind {
        SELECT, GETDELETED
    }

    public abstract void run(BaseTask task, ServerContext context) throws ConnectorException;
}
