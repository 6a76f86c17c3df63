/*
 * Eager singleton DAO for StoreappRef keyed by String; its constructor reads the module's DAO
 * module when this class loads, so setDaoModule must already have run.
 */
package quararix.userbehavior.repository;

import quararix.repository.AbstractDAO;
import quararix.userbehavior.UserBehaviorModule;

public class StoreappRefDAO extends AbstractDAO<StoreappRef, String> {

	private static StoreappRefDAO instance = new StoreappRefDAO();

	protected StoreappRefDAO() {
		super(UserBehaviorModule.getInstance().getDaoModule());
	}

	public static StoreappRefDAO getInstance() {
		return instance;
	}
}
