package AldaNo;

final class ErrorCodes {
	
	/**
	 * Order matters: the list ranks codes by position.
	 */
	private static final int[] codes = {
		91, 92, 8, 6, 3, 2, -5, 4, 5, -6, 
		16, 12, 93, 2004, -4, -3, -2, 66647
	};
	
	// true when code2 appears in the list before code
	public static boolean isKnownCode(int code, int code2) {
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == code) {
				// Returns false when code is found first or neither code is present.
				return false;
			} else if (codes[i] == code2) {
				return true;
			}
		}
		return false;
	}

}
