package util;

import java.util.Calendar;

/**
 * The build's expiry date. This build carries none.
 */
public class Dater {
	public static boolean doesExpire() {
		return false;
	}
	public static Calendar getExpireDate() {
		return null;
	}
}
