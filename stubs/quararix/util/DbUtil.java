package quararix.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** Stand-in for the platform: JDBC helpers. */
public class DbUtil {

	/** Closes each of them that is not null; a failure to close is ignored. */
	public static void closeDBObject(ResultSet rs, Statement statement, Connection conn) {
		for (AutoCloseable closeable : new AutoCloseable[] { rs, statement, conn }) {
			try {
				if (closeable != null) {
					closeable.close();
				}
			} catch (Exception e) {
				// nothing more to do with it
			}
		}
	}
}
