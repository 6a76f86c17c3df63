/*
 * Eager singleton DAO for ResourceRef keyed by String; its constructor reads the module's DAO
 * module when this class loads, so setDaoModule must already have run.
 */
package quararix.userbehavior.repository;

import quararix.repository.AbstractDAO;
import quararix.userbehavior.UserBehaviorModule;

public class ResourceRefDAO extends AbstractDAO<ResourceRef, String> {

	private static ResourceRefDAO instance = new ResourceRefDAO();

	protected ResourceRefDAO() {
		super(UserBehaviorModule.getInstance().getDaoModule());
	}

	public static ResourceRefDAO getInstance() {
		return instance;
	}
}
