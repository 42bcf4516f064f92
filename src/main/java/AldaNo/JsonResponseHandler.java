package AldaNo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Turns a JSON response into records: one per node of the repeat element (repeatelementxpath,
 * each array element a record). Mode 1 puts every field of the node in the record under its
 * lower-case name (nested fields as a.b); columnMappings and the request's columns add named
 * values read by path, relative to the node when under the repeat element, else from the document.
 * The error paths (errorpaths) are checked first.
 */
public class JsonResponseHandler extends ResponseBuffer {

    /** Handling options. */
    public static class Options {
        private int mode;

        /** 0 reads only the mapped columns; 1 also copies every field of the repeated node. */
        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }

    public final Options options = new Options();
    /** JSON path to the name the value is kept under. */
    public final Hashtable<String, String> columnMappings = new Hashtable<String, String>();

    private final boolean strict;
    private String repeatPath;
    private String[] errorPaths = new String[0];
    private List<String> okValues = new ArrayList<String>();
    private final Vector<String[]> relative = new Vector<String[]>();
    private final Vector<String[]> absolute = new Vector<String[]>();

    /** With strict true a response without the repeat element is an error; else it has no records. */
    public JsonResponseHandler(ServerContext context, boolean strict) {
        super(context);
        this.strict = strict;
    }

    /** Reads the repeat element, the error paths and the columns; call after setting columnMappings. */
    @SuppressWarnings("unchecked")
    public void initialize() {
        repeatPath = TextUtil.defaultIfEmpty(context.getValue("repeatelementxpath"), "/json");
        if (!TextUtil.isEmpty(context.getValue("errorpaths")))
            errorPaths = TextUtil.split(context.getValue("errorpaths"), ',');
        if (context.getValue("errorokvalues") != null)
            for (String v : TextUtil.split(context.getValue("errorokvalues"), ','))
                okValues.add(v);
        for (Enumeration<String> e = columnMappings.keys(); e.hasMoreElements();) {
            String p = e.nextElement();
            map(columnMappings.get(p), p);
        }
        // The request's own columns come last, so a column wins over a paging value of its name.
        Object columns = context.getObject("columns");
        if (columns instanceof Vector)
            for (String[] c : (Vector<String[]>) columns)
                map(c[0], c[1]);
    }

    private void map(String name, String path) {
        if (path.startsWith(repeatPath + "/"))
            relative.add(new String[] { name, path.substring(repeatPath.length() + 1) });
        else
            absolute.add(new String[] { name, path });
    }

    public void finish(ApiRequestHandler owner, RequestHandler sink) throws ConnectorException {
        byte[] body = getBytes();
        JsonNode root = null;
        if (body.length > 0 && (isJson() || status < 400)) {
            try {
                root = JsonPath.parse(body);
            } catch (ConnectorException e) {
                if (status < 400)
                    throw e;
            }
        }
        if (root != null)
            checkErrors(owner, root);
        if (status >= 400)
            super.finish(owner, sink);
        if (root == null)
            return;
        List<JsonNode> nodes = new ArrayList<JsonNode>();
        for (JsonNode n : JsonPath.select(root, repeatPath)) {
            if (n.isArray())
                for (JsonNode e : n)
                    nodes.add(e);
            else
                nodes.add(n);
        }
        if (nodes.isEmpty() && strict)
            throw new ConnectorException("500", "The response has no " + repeatPath + " element.");
        Hashtable<String, String> documentValues = new Hashtable<String, String>();
        for (String[] a : absolute) {
            List<JsonNode> v = JsonPath.select(root, a[1]);
            String text = v.isEmpty() ? null : JsonPath.text(v.get(0));
            if (text != null)
                documentValues.put(a[0], text);
        }
        for (JsonNode n : nodes) {
            VaultObjectRecord r = new VaultObjectRecord();
            if (options.getMode() == 1)
                flatten(n, "", r);
            for (Map.Entry<String, String> e : documentValues.entrySet())
                r.set(e.getKey(), e.getValue());
            for (String[] c : relative) {
                List<JsonNode> v = JsonPath.select(n, c[1]);
                r.set(c[0], v.isEmpty() ? null : JsonPath.text(v.get(0)));
            }
            sink.handle(null, r);
        }
    }

    /**
     * Reads the error paths: an errors list gives the code (type) and message of its first entry,
     * other values give the message (first found) and the code (last found, the status). Values
     * listed as fine are skipped. Anything found goes to handleError, which decides by the code.
     */
    private void checkErrors(ApiRequestHandler owner, JsonNode root) throws ConnectorException {
        String code = null, message = null;
        boolean typed = false, found = false;
        for (String path : errorPaths) {
            for (JsonNode n : JsonPath.select(root, path.trim())) {
                if (n.isArray() && n.size() > 0 && n.get(0).isObject()) {
                    JsonNode first = n.get(0);
                    code = TextUtil.coalesce(JsonPath.text(first.get("type")), JsonPath.text(first.get("code")));
                    message = TextUtil.coalesce(JsonPath.text(first.get("message")), code);
                    typed = found = true;
                } else if (n.isValueNode()) {
                    String text = JsonPath.text(n);
                    if (text == null || okValues.contains(text))
                        continue;
                    found = true;
                    if (!typed) {
                        message = message == null ? text : message;
                        code = text;
                    }
                }
            }
        }
        if (found)
            owner.handleError(new ConnectorException(code, message));
    }

    private static void flatten(JsonNode node, String prefix, DataItem r) {
        if (!node.isObject()) {
            r.set(prefix.length() == 0 ? "value" : prefix, JsonPath.text(node));
            return;
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> f = it.next();
            String name = prefix + f.getKey().toLowerCase();
            if (f.getValue().isObject())
                flatten(f.getValue(), name + ".", r);
            else
                r.set(name, JsonPath.text(f.getValue()));
        }
    }
}
