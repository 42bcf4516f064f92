package AldaNo;

/** Name comparison for SQL names, which match without regard to case. */
public final class NameUtil {
	private NameUtil() {
	}

	/** True when both names are given and equal ignoring case; an unknown name matches nothing. */
	public static boolean sameName(String a, String b) {
		return a != null && b != null && a.equalsIgnoreCase(b);
	}
}
