package AldaNo;

import java.util.Hashtable;

/**
 * The context of a caller that hosts a RequestContext: the context itself, the caller's session
 * item (null without one), the folder "~" stands for, and the named items it makes for scripts
 * (_httpheaders, _request, _response, _cookies, _session).
 */
public class HttpContext {

    private final RequestContext requestContext;
    private final DataItem session;
    private final String basePath;
    private final Hashtable<String, DataItem> objects = new Hashtable<String, DataItem>();

    public HttpContext(RequestContext requestContext) {
        this(requestContext, null, System.getProperty("user.dir"));
    }

    public HttpContext(RequestContext requestContext, DataItem session, String basePath) {
        this.requestContext = requestContext;
        this.session = session;
        this.basePath = basePath;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public DataItem getSession() {
        return session;
    }

    /** "~" and paths starting "~/" are read against the base folder; others stay as given. */
    public String mapPath(String path) {
        if (path.equals("~"))
            return basePath;
        if (path.startsWith("~/") || path.startsWith("~\\"))
            return basePath + java.io.File.separator + path.substring(2);
        return path;
    }

    /** The item of a name; _session is the session, the others are made once and kept. */
    public synchronized Object createObject(String name, RequestContext context) {
        if (name.equals("_session") && session != null)
            return session;
        DataItem item = objects.get(name);
        if (item == null) {
            item = new DataItem(name);
            objects.put(name, item);
        }
        return item;
    }
}
