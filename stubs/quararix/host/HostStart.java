package quararix.host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import quararix.metadata.impl.MetadataModule;
import quararix.repository.IDAOModule;
import quararix.repository.impl.DAOModule;
import quararix.scheduletask.routine.impl.RoutineRegistry;
import quararix.userbehavior.UserBehaviorModule;
import quararix.userbehavior.postupgrade.PostTask_New;
import quararix.userbehavior.scheduletask.RefStatistics;
import quararix.userbehavior.upgrade.UpgradeTask_New;
import quararix.util.DBType;

/**
 * Stand-in for the platform host: does its part to start the module on one database, from the
 * project's root. System properties: db.url, db.user, db.password, db.type (MYSQL or POSTGRESQL),
 * and countType and targetType, comma-separated lists of resource types (empty means all).
 */
public class HostStart {

	private static final Logger LOG = Logger.getLogger(HostStart.class);

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.WARN);
		Logger.getLogger("quararix").setLevel(Level.INFO);
		DAOModule daoModule = new DAOModule(System.getProperty("db.url"), System.getProperty("db.user"),
				System.getProperty("db.password"));
		if (upgrade(daoModule, DBType.valueOf(System.getProperty("db.type", "MYSQL")))) {
			join(daoModule);
			refStatistics(list("countType"), list("targetType"));
		}
	}

	/** Applies stubs/host-tables.sql, then the module's upgrade task, and reports its result. */
	public static boolean upgrade(IDAOModule daoModule, DBType dbType) throws Exception {
		String hostTables = new String(Files.readAllBytes(Paths.get("stubs/host-tables.sql")), StandardCharsets.UTF_8);
		try (Connection conn = daoModule.getConnection(); Statement statement = conn.createStatement()) {
			for (String sql : hostTables.replaceAll("(?m)^--.*$", "").split(";")) {
				if (!sql.trim().isEmpty()) {
					statement.execute(sql);
				}
			}
			UpgradeTask_New upgradeTask = new UpgradeTask_New();
			boolean upgraded = upgradeTask.doUpgrade(conn, dbType);
			PostTask_New postTask = new PostTask_New();
			LOG.info("Upgrade to " + upgradeTask.getNewVersion() + (upgraded ? " done" : " failed")
					+ "; post-upgrade task " + postTask.getNewVersion() + " of " + postTask.getDate());
			return upgraded;
		}
	}

	/** Hands the platform's modules to the module and activates it. */
	public static void join(IDAOModule daoModule) {
		UserBehaviorModule module = UserBehaviorModule.getInstance();
		module.setDaoModule(daoModule);
		module.setMetadataModule(new MetadataModule(daoModule));
		module.activate();
	}

	/** Executes the routine registered under REFSTATISTICS; null or empty lists mean all types. */
	public static void refStatistics(final String[] countType, final String[] targetType) throws Exception {
		RoutineRegistry.getInstance().<RefStatistics.Input, RefStatistics.Output>getRoutine("REFSTATISTICS")
				.execute(new RefStatistics.Input() {
					public String[] getCountType() {
						return countType;
					}

					public String[] getTargetType() {
						return targetType;
					}
				});
	}

	private static String[] list(String property) {
		String value = System.getProperty(property, "").trim();
		return value.isEmpty() ? null : value.split("\\s*,\\s*");
	}
}
