/*
 * Runs the REFSTATISTICS routine through HostStart on the shared H2 database, after rebuilding
 * three resources and their references before each test. It checks what full, type-filtered,
 * incremental and failing runs write to t_resource_ref and t_ext_storeapp_ref.
 */
package quararix.userbehavior.scheduletask;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import quararix.host.HostStart;
import quararix.userbehavior.ModuleFixture;

public class RefStatisticsTest {

	private static final String RES_REFS = "select c_resid, c_ref_cnt, c_byref_cnt from t_resource_ref order by c_resid";
	private static final String APP_REFS = "select c_appid, c_ref_resid from t_ext_storeapp_ref order by c_appid";

	@Before
	public void emptyTables() throws Exception {
		for (String table : new String[] { "t_restree", "t_res_reference", "t_ext_storeapp", "t_resource_ref",
				"t_ext_storeapp_ref" }) {
			ModuleFixture.execute("delete from " + table);
		}
		for (String[] res : new String[][] { { "r1", "A" }, { "r2", "B" }, { "r3", "A" } }) {
			ModuleFixture.execute("insert into t_restree values (?, ?, '2020-01-01 00:00:00')", res[0], res[1]);
		}
		// r1 refers to r2 and r3, and r3 refers to r2, so a full run gives r1 2 out and 0 in, r2 0
		// and 2, and r3 1 and 1.
		ModuleFixture.execute("insert into t_res_reference values ('r1', 'r2'), ('r1', 'r3'), ('r3', 'r2')");
	}

	private static void addApp(String id, String state, String relatedres) throws Exception {
		ModuleFixture.execute("insert into t_ext_storeapp values (?, ?, ?, '2020-01-01 00:00:00')", id, state,
				relatedres);
	}

	@Test
	public void fullRunCountsReferencesOfTheGivenTypesAndTheRelatedResourcesOfAppsInUse() throws Exception {
		// The expected rows show that CUSTOM_ICONS and the empty id are skipped and the repeated
		// r1 is kept twice. a3, in state UNINSTALL, gets no row.
		addApp("a1", "INSTALL_OK", "[{\"id\":\"r1\"},{\"id\":\"CUSTOM_ICONS\"},{\"id\":\"\"},{\"id\":\"r1\"}]");
		addApp("a2", "PUBLISH_OK", "[{\"id\":\"r2\"}]");
		addApp("a3", "UNINSTALL", "[{\"id\":\"r3\"}]");
		HostStart.refStatistics(null, null);
		assertEquals(asList("r1 2 0", "r2 0 2", "r3 1 1"), ModuleFixture.rows(RES_REFS));
		assertEquals(asList("a1 r1", "a1 r1", "a2 r2"), ModuleFixture.rows(APP_REFS));

		// With t_resource_ref emptied, the next run writes every row again. Only r1 and r3, of
		// type A, get one, and r1 counts just r2, of type B.
		ModuleFixture.execute("delete from t_resource_ref");
		HostStart.refStatistics(new String[] { "A" }, new String[] { "B" });
		assertEquals(asList("r1 1 0", "r3 1 1"), ModuleFixture.rows(RES_REFS));
	}

	@Test
	public void incrementalRunReplacesOnlyTheRowsOfDeletedAndModifiedItems() throws Exception {
		addApp("a1", "INSTALL_OK", "[{\"id\":\"r1\"}]");
		addApp("a2", "INSTALL_OK", "[{\"id\":\"r2\"}]");
		addApp("a3", "INSTALL_OK", "[{\"id\":\"r2\"}]");
		ModuleFixture.execute("insert into t_restree values ('r4', 'A', '2020-01-01 00:00:00')");
		HostStart.refStatistics(null, null);
		Timestamp firstRunEnd = new Timestamp(System.currentTimeMillis());

		// 1000 rows of resources no longer in the tree, and r3 deleted: more than one IN-list batch.
		ModuleFixture.execute("insert into t_resource_ref select concat('gone', x), 0, 0, "
				+ "timestamp '2020-01-01 00:00:00' from system_range(1, 1000)");
		ModuleFixture.execute("delete from t_restree where c_resid = 'r3'");
		// App a3 deleted, and r4 modified at the cutoff itself.
		ModuleFixture.execute("delete from t_ext_storeapp where c_id = 'a3'");
		// The 1000 added rows are dated 2020, so the latest c_updatetime is the first run's time.
		// r4 coming out new shows that an item modified exactly then is redone.
		ModuleFixture.execute("update t_restree set c_lastmodified = (select max(c_updatetime) from t_resource_ref) "
				+ "where c_resid = 'r4'");
		Timestamp later = new Timestamp(System.currentTimeMillis() + 3600000);
		ModuleFixture.execute("delete from t_res_reference where c_resid = 'r1' and c_ref_resid = 'r2'");
		ModuleFixture.execute("update t_restree set c_lastmodified = ? where c_resid = 'r1'", later);
		ModuleFixture.execute("update t_ext_storeapp set c_relatedres = '[{\"id\":\"r3\"}]', c_lastmodify = ? "
				+ "where c_id = 'a1'", later);
		HostStart.refStatistics(null, null);

		// Marks a row new if the second run wrote it, old if it survives from the first.
		String runOf = ", case when c_updatetime >= ? then 'new' else 'old' end";
		// r1 counts 0 because its link to r2 is gone and r3 has left the tree. Unmodified r2 keeps
		// its stale count of 2, and r3, a3 and the gone rows are removed.
		assertEquals(asList("r1 0 0 new", "r2 0 2 old", "r4 0 0 new"),
				ModuleFixture.rows(RES_REFS.replace(" from", runOf + " from"), firstRunEnd));
		assertEquals(asList("a1 r3 new", "a2 r2 old"), ModuleFixture.rows(APP_REFS.replace(" from", runOf + " from"),
				firstRunEnd));
	}

	@Test
	public void aFailedRunClosesItsConnection() throws Exception {
		ModuleFixture.execute("delete from t_restree");
		addApp("a1", "INSTALL_OK", "not json");
		String sessions = "select count(*) from information_schema.sessions";
		List<String> before = ModuleFixture.rows(sessions);
		try {
			HostStart.refStatistics(null, null);
			// fail throws an AssertionError, not a RuntimeException, so it escapes the catch
			// below.
			fail();
		} catch (RuntimeException expected) {
		}
		// Each count query holds one session itself, so equal counts mean the failed run closed
		// its connection.
		assertEquals(before, ModuleFixture.rows(sessions));
	}
}
