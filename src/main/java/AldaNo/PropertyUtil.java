/*
 * Walks a table of run-time properties once, writing each into the call's option fields or setting
 * it on the call as a named object; it keeps no state.
 */
package AldaNo;

import java.util.Enumeration;
import java.util.Hashtable;

/** Applies run-time properties to a call: async and items go to its options, the rest become objects. */
public final class PropertyUtil {

    private PropertyUtil() {
    }

    public static void apply(RequestContext call, Hashtable options) throws ConnectorException {
        for (Enumeration e = options.keys(); e.hasMoreElements();) {
            String key = String.valueOf(e.nextElement());
            Object value = options.get(key);
            if (key.equalsIgnoreCase("async"))
                call.options.async = TextUtil.toBoolean(String.valueOf(value), false);
            else if (key.equalsIgnoreCase("items")) {
                // Splits on commas and trims each name, skipping blanks and names already listed,
                // so "a, b,,a" adds only a and b.
                for (String item : TextUtil.split(String.valueOf(value), ','))
                    if (item.trim().length() > 0 && !call.options.itemNames.contains(item.trim()))
                        call.options.itemNames.add(item.trim());
            } else
                call.setObject(key, value);
        }
    }
}
