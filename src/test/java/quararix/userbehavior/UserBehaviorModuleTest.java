/*
 * Checks that joining the module registers the REFSTATISTICS routine and maps both entities, by
 * saving one of each through its DAO and reading the rows back with plain SQL.
 */
package quararix.userbehavior;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import quararix.scheduletask.routine.impl.RoutineRegistry;
import quararix.userbehavior.repository.ResourceRef;
import quararix.userbehavior.repository.ResourceRefDAO;
import quararix.userbehavior.repository.StoreappRef;
import quararix.userbehavior.repository.StoreappRefDAO;
import quararix.userbehavior.scheduletask.RefStatistics;

public class UserBehaviorModuleTest {

	@Test
	public void activationRegistersTheRoutineAndBothEntities() throws Exception {
		// Touching ModuleFixture first runs its static upgrade and join, so the routine is
		// registered before the lookup below. Both deletes clear rows that other tests left in the
		// shared database, so each query expects exactly one row.
		ModuleFixture.execute("delete from t_resource_ref");
		ModuleFixture.execute("delete from t_ext_storeapp_ref");
		assertTrue(RoutineRegistry.getInstance()
				.<RefStatistics.Input, RefStatistics.Output>getRoutine("REFSTATISTICS") instanceof RefStatistics);

		ResourceRef resourceRef = new ResourceRef();
		resourceRef.setResid("r1");
		resourceRef.setUpdateTime(new Date());
		ResourceRefDAO.getInstance().save(resourceRef);
		StoreappRef storeappRef = new StoreappRef();
		storeappRef.setId("i1");
		storeappRef.setAppId("a1");
		storeappRef.setRefResId("r1");
		storeappRef.setUpdateTime(new Date());
		StoreappRefDAO.getInstance().save(storeappRef);

		assertEquals(asList("r1"), ModuleFixture.rows("select c_resid from t_resource_ref"));
		assertEquals(asList("i1 a1 r1"), ModuleFixture.rows("select c_id, c_appid, c_ref_resid from t_ext_storeapp_ref"));
	}
}
