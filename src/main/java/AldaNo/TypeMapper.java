package AldaNo;

import java.sql.Types;

/** Default column size, precision and scale of each SQL type, for column metadata. */
public class TypeMapper {

    /** The display size of a type, e.g. 255 for VARCHAR and 23 for TIMESTAMP. */
    public int getDefaultSize(int sqlType) {
        switch (sqlType) {
        case Types.BOOLEAN:
        case Types.BIT:
            return 1;
        case Types.INTEGER:
            return 10;
        case Types.BIGINT:
            return 19;
        case Types.DOUBLE:
        case Types.FLOAT:
            return 15;
        case Types.DECIMAL:
        case Types.NUMERIC:
            return 38;
        case Types.DATE:
            return 10;
        case Types.TIME:
            return 8;
        case Types.TIMESTAMP:
            return 23;
        default:
            return 255;
        }
    }

    /** The numeric precision of a type; the size for the others. */
    public int getPrecision(int sqlType) {
        return getDefaultSize(sqlType);
    }

    /** Digits after the point: 3 for TIMESTAMP (milliseconds), 0 for the others. */
    public int getScale(int sqlType) {
        return sqlType == Types.TIMESTAMP ? 3 : 0;
    }
}
