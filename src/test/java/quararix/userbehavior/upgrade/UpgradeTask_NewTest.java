/*
 * Runs the upgrade task three times on its own in-memory database. The first run creates both
 * tables, the second keeps them with their rows, and the third, on a closed connection, returns
 * false instead of throwing.
 */
package quararix.userbehavior.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import quararix.util.DBType;

public class UpgradeTask_NewTest {

	@Test
	public void upgradeCreatesBothTablesOnceAndFailsOnAnSQLError() throws Exception {
		UpgradeTask_New task = new UpgradeTask_New();
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:upgrade;MODE=MySQL;DB_CLOSE_DELAY=-1");
		try (Statement statement = conn.createStatement()) {
			assertTrue(task.doUpgrade(conn, DBType.MYSQL));
			statement.execute("insert into t_resource_ref values ('r1', 1, 2, current_timestamp)");
			statement.execute("insert into t_ext_storeapp_ref values ('i1', 'a1', 'r1', current_timestamp)");

			assertTrue(task.doUpgrade(conn, DBType.MYSQL));
			try (ResultSet rs = statement.executeQuery("select (select count(*) from t_resource_ref)"
					+ " + (select count(*) from t_ext_storeapp_ref)")) {
				rs.next();
				// One row was inserted per table, so a count of 2 shows the second upgrade neither
				// dropped nor recreated them.
				assertEquals(2, rs.getInt(1));
			}
		}
		conn.close();
		assertFalse(task.doUpgrade(conn, DBType.MYSQL));
	}
}
