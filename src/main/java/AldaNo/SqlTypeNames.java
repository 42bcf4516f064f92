package AldaNo;

import java.lang.reflect.Field;
import java.sql.Types;

/** Names of java.sql.Types values (VARCHAR, TIMESTAMP, ...) and the types of script xs:type names. */
public final class SqlTypeNames {

    private SqlTypeNames() {
    }

    /** The name of a java.sql.Types value, e.g. 12 gives VARCHAR; OTHER when unknown. */
    public static String getName(int type) {
        for (Field f : Types.class.getFields()) {
            try {
                if (f.getType() == int.class && f.getInt(null) == type)
                    return f.getName();
            } catch (IllegalAccessException e) {
                // public constants are always readable
            }
        }
        return "OTHER";
    }

    /** The java.sql.Types value of a type name (any case); VARCHAR when unknown. */
    public static int getType(String name) {
        if (!TextUtil.isEmpty(name)) {
            try {
                Field f = Types.class.getField(name.trim().toUpperCase());
                return f.getInt(null);
            } catch (Exception e) {
                // not a JDBC type name
            }
        }
        return Types.VARCHAR;
    }

    /** The SQL type of a script's xs:type (string, int, datetime, bool, ...); VARCHAR when unknown. */
    public static int fromXsType(String xsType) {
        String t = xsType == null ? "" : xsType.trim().toLowerCase();
        if (t.equals("int") || t.equals("integer"))
            return Types.INTEGER;
        if (t.equals("long"))
            return Types.BIGINT;
        if (t.equals("double") || t.equals("float"))
            return Types.DOUBLE;
        if (t.equals("decimal"))
            return Types.DECIMAL;
        if (t.equals("bool") || t.equals("boolean"))
            return Types.BOOLEAN;
        if (t.equals("datetime"))
            return Types.TIMESTAMP;
        if (t.equals("date"))
            return Types.DATE;
        if (t.equals("time"))
            return Types.TIME;
        return getType(t);
    }
}
