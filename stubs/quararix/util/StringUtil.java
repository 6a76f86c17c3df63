package quararix.util;

/** Stand-in for the platform: string helpers. */
public class StringUtil {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
