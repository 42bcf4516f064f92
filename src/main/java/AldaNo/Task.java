package AldaNo;

/** A unit of work run on a ServerContext: reads its inputs there and writes its outputs there. */
public interface Task {

    void execute(ServerContext context) throws ConnectorException;

    /** The name the task is known by; null lets the caller use the class name. */
    String getName();

    /** The content type of a raw body the task writes; null when it writes rows. */
    String getContentType();
}
