package AldaNo;

/** Code a QueuedResultIterator runs on its worker, producing rows through the context's callback. */
public interface RequestCallable {

    void invoke(RequestContext context) throws ConnectorException;
}
