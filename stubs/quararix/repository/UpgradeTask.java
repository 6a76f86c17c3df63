package quararix.repository;

import java.sql.Connection;

import quararix.util.DBType;

/** Stand-in for the platform: a schema upgrade task that the host's upgrade runner calls. */
public abstract class UpgradeTask {

	public abstract boolean doUpgrade(Connection conn, DBType dbType);

	public abstract String getNewVersion();

	public abstract String getDate();
}
