package quararix.repository.impl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import quararix.repository.IDAOModule;

/**
 * Stand-in for the platform: a DAO module on a JDBC url, user and password. The added classes are
 * mapped when the session factory is first used; the tables come from the upgrade tasks.
 */
public class DAOModule implements IDAOModule {

	private final String url;
	private final String user;
	private final String password;
	private final Set<Class<?>> pojoClasses = new LinkedHashSet<Class<?>>();
	private SessionFactory sessionFactory;

	public DAOModule(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public void addPOJOClass(Class<?> pojoClass) {
		pojoClasses.add(pojoClass);
	}

	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}

	public synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			Configuration configuration = new Configuration().setProperty("hibernate.connection.url", url)
					.setProperty("hibernate.connection.username", user)
					.setProperty("hibernate.connection.password", password);
			for (Class<?> pojoClass : pojoClasses) {
				configuration.addAnnotatedClass(pojoClass);
			}
			sessionFactory = configuration.buildSessionFactory();
		}
		return sessionFactory;
	}
}
