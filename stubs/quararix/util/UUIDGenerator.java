package quararix.util;

import java.util.UUID;

/** Stand-in for the platform: generates ids. */
public class UUIDGenerator {

	public static String generate() {
		return UUID.randomUUID().toString();
	}
}
