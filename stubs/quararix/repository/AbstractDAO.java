package quararix.repository;

import org.hibernate.Session;
import org.hibernate.Transaction;

/** Stand-in for the platform: a DAO that saves entities through the DAO module's Hibernate. */
public abstract class AbstractDAO<T, ID> {

	private final IDAOModule daoModule;

	protected AbstractDAO(IDAOModule daoModule) {
		this.daoModule = daoModule;
	}

	public void save(T entity) {
		try (Session session = daoModule.getSessionFactory().openSession()) {
			Transaction transaction = session.beginTransaction();
			session.save(entity);
			transaction.commit();
		}
	}
}
