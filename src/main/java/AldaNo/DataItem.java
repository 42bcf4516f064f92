package AldaNo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A record of name/value pairs: the engine's items, rows, settings and table descriptions. Names
 * are matched ignoring case (rows from Vault keep lower-case names), each name may hold several
 * values, and object values (streams, caches) sit apart from the text values. An item may have a
 * source item whose values show through where the item has none of its own.
 */
public class DataItem {

    /** The name the item is known by in a RequestContext. */
    public String name = "";

    /** Names as first set, in order; values are keyed by the lower-case name. */
    private final Vector<String> names = new Vector<String>();
    private final Hashtable<String, Vector<String>> values = new Hashtable<String, Vector<String>>();
    private final Hashtable<String, Object> objects = new Hashtable<String, Object>();
    private DataItem source;

    public DataItem() {
    }

    public DataItem(String name) {
        this.name = name;
    }

    private static String key(String name) {
        return name == null ? "" : name.toLowerCase();
    }

    /** The first value of a name, looking through to the source item; null when there is none. */
    public String get(String name) {
        return getValue(name, true);
    }

    public String getValue(String name) {
        return getValue(name, true);
    }

    public String getAttribute(String name) {
        return getValue(name, true);
    }

    /** The first value of a name; the source item is consulted only when inherited is true. */
    public String getValue(String name, boolean inherited) {
        Vector<String> v = values.get(key(name));
        if (v != null && v.size() > 0)
            return v.elementAt(0);
        return inherited && source != null ? source.getValue(name, true) : null;
    }

    public boolean has(String name) {
        return values.containsKey(key(name));
    }

    /** Replaces every value of a name with one value (null is kept as a null value). */
    public void set(String name, String value) {
        Vector<String> v = new Vector<String>();
        v.add(value);
        setValues(name, v);
    }

    public void setValue(String name, String value) {
        set(name, value);
    }

    /** Adds one more value to a name. */
    public void addValue(String name, String value) {
        Vector<String> v = values.get(key(name));
        if (v == null)
            set(name, value);
        else
            v.add(value);
    }

    /** A copy of a name's values, or null when the name has none. */
    public Vector<String> getValues(String name, boolean inherited) {
        Vector<String> v = values.get(key(name));
        if (v != null)
            return new Vector<String>(v);
        return inherited && source != null ? source.getValues(name, true) : null;
    }

    /** Sets all values of a name; null removes the name. */
    public void setValues(String name, Vector values) {
        String k = key(name);
        if (values == null) {
            if (this.values.remove(k) != null)
                removeName(k);
            return;
        }
        if (!this.values.containsKey(k))
            names.add(name);
        Vector<String> copy = new Vector<String>();
        for (Object o : values)
            copy.add(o == null ? null : o.toString());
        this.values.put(k, copy);
    }

    private void removeName(String k) {
        for (int i = 0; i < names.size(); i++)
            if (key(names.elementAt(i)).equals(k)) {
                names.removeElementAt(i);
                return;
            }
    }

    /** The names (own, in order) that match a pattern where '*' and '?' are wildcards. */
    public Vector<String> getNames(String pattern) {
        Vector<String> out = new Vector<String>();
        for (String n : names)
            if (matches(pattern, n))
                out.add(n);
        return out;
    }

    /** Removes the names that match a pattern; "*" empties the item's values. */
    public void remove(String pattern) {
        for (String n : getNames(pattern))
            setValues(n, null);
    }

    /** Removes every value and object. */
    public void clear() {
        names.clear();
        values.clear();
        objects.clear();
    }

    public int size() {
        return names.size();
    }

    public void setSource(DataItem source) {
        this.source = source;
    }

    public DataItem getSource() {
        return source;
    }

    public Object getObject(String name) {
        return objects.get(key(name));
    }

    /** Stores an object value; null removes it. */
    public void setObject(String name, Object value) {
        if (value == null)
            objects.remove(key(name));
        else
            objects.put(key(name), value);
    }

    /**
     * Copies the values and objects of another item into this one. A name this item already holds
     * is replaced only when overwrite is true.
     */
    public void copyFrom(DataItem other, boolean overwrite) {
        if (other == null || other == this)
            return;
        for (String n : new Vector<String>(other.names))
            if (overwrite || !has(n))
                setValues(n, other.values.get(key(n)));
        for (Enumeration<String> e = other.objects.keys(); e.hasMoreElements();) {
            String k = e.nextElement();
            if (overwrite || !objects.containsKey(k))
                objects.put(k, other.objects.get(k));
        }
    }

    /** A new item with the values matching a pattern, source values included when inherited. */
    public DataItem select(String pattern, boolean inherited) {
        DataItem out = newLike(this);
        if (inherited && source != null)
            out.copyFrom(source.select(pattern, true), true);
        for (String n : getNames(pattern))
            out.setValues(n, values.get(key(n)));
        out.name = name;
        return out;
    }

    /** An item of the same record kind, so rows stay VaultObjectRecords when copied. */
    private static DataItem newLike(DataItem item) {
        return item instanceof VaultObjectRecord ? new VaultObjectRecord() : new DataItem();
    }

    /**
     * A copy of an item's values and objects that keeps the item's source link. With inherited
     * true the source values are copied in as well.
     */
    public static DataItem duplicate(DataItem item, boolean inherited) {
        DataItem out = snapshot(item, inherited);
        out.source = item.source;
        return out;
    }

    /** A stand-alone copy of an item (no source link); source values are copied when inherited. */
    public static DataItem snapshot(DataItem item, boolean inherited) {
        DataItem out = newLike(item);
        if (inherited && item.source != null)
            out.copyFrom(snapshot(item.source, true), true);
        out.copyFrom(item, true);
        out.name = item.name;
        return out;
    }

    /** Case-insensitive match with '*' (any run) and '?' (one character). */
    static boolean matches(String pattern, String text) {
        if (pattern == null || pattern.equals("*"))
            return true;
        return glob(pattern.toLowerCase(), 0, text.toLowerCase(), 0);
    }

    private static boolean glob(String p, int i, String t, int j) {
        while (i < p.length()) {
            char c = p.charAt(i);
            if (c == '*') {
                for (int k = j; k <= t.length(); k++)
                    if (glob(p, i + 1, t, k))
                        return true;
                return false;
            }
            if (j >= t.length() || (c != '?' && c != t.charAt(j)))
                return false;
            i++;
            j++;
        }
        return j == t.length();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String n : names)
            sb.append(sb.length() == 0 ? "" : ";").append(n).append('=').append(values.get(key(n)));
        return sb.toString();
    }
}
