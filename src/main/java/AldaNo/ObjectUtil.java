package AldaNo;

/** Small null helpers for the query rewriters. */
public final class ObjectUtil {
	private ObjectUtil() {
	}

	public static boolean isNull(Object value) {
		return value == null;
	}
}
