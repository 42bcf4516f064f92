package AldaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the tables of a service: configure sends the listing request, and each record of the
 * answer reaches addObjectType, which adds to objectTypes.
 */
public abstract class ConnectorBase implements RequestHandler {

    /** A copy of the logged-in settings, free to be changed for the listing request. */
    protected VaultObjectRecord settings;
    protected ApiRequestHandler request;
    protected VaultExecutor requestExecutor;
    protected String requestType = "get";
    /** The service address that returned urls are relative to. */
    protected String serverUrl;
    protected ConnectionProperties credentials;
    protected List<ObjectTypeDefinition> objectTypes = new ArrayList<ObjectTypeDefinition>();

    public abstract void configure() throws ConnectorException;

    public abstract void finish() throws ConnectorException;

    public abstract void addObjectType(VaultObjectRecord record) throws ConnectorException;

    public void handle(RequestContext context, DataItem item) throws ConnectorException {
        addObjectType((VaultObjectRecord) item);
    }

    /** Lists the tables with the logged-in settings of the context. */
    public List<ObjectTypeDefinition> crawl(ServerContext context, VaultObjectRecord session) throws ConnectorException {
        settings = (VaultObjectRecord) DataItem.snapshot(session, false);
        settings.set("postdata", null);
        request = new VaultQueryRequest();
        requestExecutor = new VaultExecutor(context);
        credentials = context.getConnection();
        serverUrl = TextUtil.defaultIfEmpty(credentials.get("url"), "");
        while (serverUrl.endsWith("/"))
            serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
        objectTypes = new ArrayList<ObjectTypeDefinition>();
        configure();
        finish();
        return objectTypes;
    }
}
