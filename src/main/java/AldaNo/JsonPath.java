package AldaNo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads values from JSON by paths such as /json/responseStatus or /json/errors/[1]/message:
 * "/json" is the document, a name steps into a field (into every element of an array), and [n]
 * takes the n-th element (from 1).
 */
public class JsonPath {

    static final ObjectMapper MAPPER = new ObjectMapper();

    private int stringOptions;
    private JsonNode root;
    private String path = "/json";

    /** Settings as Name=Value; StringProcessingOptions bit 1 drops quotes, bit 2 also resolves escapes. */
    public void config(String setting) {
        int eq = setting.indexOf('=');
        if (eq > 0 && setting.substring(0, eq).trim().equalsIgnoreCase("StringProcessingOptions"))
            stringOptions = TextUtil.toInt(setting.substring(eq + 1), 0);
    }

    public void setConfig(String setting) {
        config(setting);
    }

    public void setInputData(String json) throws ConnectorException {
        root = parse(TextUtil.toBytes(json == null ? "" : json));
    }

    public void setInput(String json) throws ConnectorException {
        setInputData(json);
    }

    public void setXPath(String path) {
        this.path = path;
    }

    public void setPath(String path) {
        setXPath(path);
    }

    /** The first value at the path, strings shaped by the options; null when nothing is there. */
    public String getXText() {
        List<JsonNode> found = select(root, path);
        if (found.isEmpty() || found.get(0).isNull())
            return null;
        JsonNode n = found.get(0);
        if (!n.isTextual())
            return n.isValueNode() ? n.asText() : n.toString();
        if ((stringOptions & 2) != 0)
            return n.textValue();
        String raw = n.toString();
        return (stringOptions & 1) != 0 ? raw.substring(1, raw.length() - 1) : raw;
    }

    public String getValue() {
        return getXText();
    }

    static JsonNode parse(byte[] json) throws ConnectorException {
        try {
            return MAPPER.readTree(json);
        } catch (Exception e) {
            throw new ConnectorException("500", "The response is not valid JSON: " + TextUtil.getMessage(e));
        }
    }

    /** The nodes a path reaches from a node; a path starting "/json" starts at the document. */
    static List<JsonNode> select(JsonNode from, String path) {
        List<JsonNode> current = new ArrayList<JsonNode>();
        if (from == null)
            return current;
        current.add(from);
        String[] steps = TextUtil.split(path == null ? "" : path, '/');
        int first = path != null && path.startsWith("/json") ? 2 : 0;
        for (int i = first; i < steps.length; i++) {
            String step = steps[i];
            if (step.length() == 0)
                continue;
            List<JsonNode> next = new ArrayList<JsonNode>();
            if (step.startsWith("[") && step.endsWith("]")) {
                int index = TextUtil.toInt(step.substring(1, step.length() - 1), 0) - 1;
                for (JsonNode n : current)
                    if (n.isArray() && index >= 0 && index < n.size())
                        next.add(n.get(index));
            } else {
                for (JsonNode n : current) {
                    if (n.isArray()) {
                        for (JsonNode e : n)
                            addField(e, step, next);
                    } else
                        addField(n, step, next);
                }
            }
            current = next;
        }
        return current;
    }

    private static void addField(JsonNode node, String name, List<JsonNode> out) {
        if (!node.isObject())
            return;
        JsonNode v = node.get(name);
        if (v == null) {
            // Field names from metadata may differ from the response in case only.
            for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
                String f = it.next();
                if (f.equalsIgnoreCase(name)) {
                    v = node.get(f);
                    break;
                }
            }
        }
        if (v != null)
            out.add(v);
    }

    /** A node as record text: scalars as text, a list of scalars comma-separated, others as JSON. */
    static String text(JsonNode n) {
        if (n == null || n.isNull() || n.isMissingNode())
            return null;
        if (n.isValueNode())
            return n.asText();
        if (n.isArray()) {
            StringBuilder sb = new StringBuilder();
            for (JsonNode e : n) {
                if (!e.isValueNode())
                    return n.toString();
                sb.append(sb.length() == 0 ? "" : ",").append(e.asText());
            }
            return sb.toString();
        }
        return n.toString();
    }
}
