package quararix.repository;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import quararix.util.DBType;
import quararix.util.ValueType;

/** Stand-in for the platform: helpers of the upgrade tasks. */
public class UpgradeHelper {

	/** Whether the connection's own database holds the table, in any letter case. */
	public static boolean isTableExists(Connection conn, String tableName) throws SQLException {
		try (ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), conn.getSchema(), null,
				new String[] { "TABLE" })) {
			while (rs.next()) {
				if (tableName.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
					return true;
				}
			}
		}
		return false;
	}

	public static String getCreateSQL(DBType dbType, String tableName, String[] names, ValueType[] types,
			boolean[] nullable, String[] primaryKey) {
		StringBuilder sql = new StringBuilder("create table ").append(tableName).append(" (");
		for (int i = 0; i < names.length; i++) {
			sql.append(names[i]).append(' ').append(getColumnType(dbType, types[i]))
					.append(nullable[i] ? " null, " : " not null, ");
		}
		return sql.append("primary key (").append(String.join(", ", primaryKey)).append("))").toString();
	}

	private static String getColumnType(DBType dbType, ValueType type) {
		switch (type) {
		case STRING:
			return "varchar(255)";
		case INTEGER:
			return "integer";
		default:
			return dbType == DBType.POSTGRESQL ? "timestamp" : "datetime";
		}
	}
}
