package quararix.repository;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.SessionFactory;

/** Stand-in for the platform: the DAO module, on Hibernate over one JDBC database. */
public interface IDAOModule {

	void addPOJOClass(Class<?> pojoClass);

	Connection getConnection() throws SQLException;

	SessionFactory getSessionFactory();
}
