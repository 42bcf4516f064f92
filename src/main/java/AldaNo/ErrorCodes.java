/*
 * Holds an ordered list of java.sql.Types codes plus one further value, and compares two codes by
 * their position in it.
 */
package AldaNo;

import java.sql.Types;

final class ErrorCodes {
	
	private static final int[] codes = {
		Types.DATE, Types.TIME, Types.DOUBLE, Types.FLOAT, Types.DECIMAL, Types.NUMERIC, Types.BIGINT, Types.INTEGER, Types.SMALLINT, Types.TINYINT, 
		Types.BOOLEAN, Types.VARCHAR, Types.TIMESTAMP, Types.BLOB, Types.LONGVARBINARY, Types.VARBINARY, Types.BINARY, 66647
	};
	
	// true when code2 appears in the list before code
	public static boolean isKnownCode(int code, int code2) {
		// Returns false when code is reached first or neither occurs, and true when only code2
		// occurs; e.g. (INTEGER, BIGINT) is true because BIGINT is listed earlier, and equal codes
		// give false.
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == code) {
				return false;
			} else if (codes[i] == code2) {
				return true;
			}
		}
		return false;
	}

}
