package quararix.userbehavior;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import quararix.host.HostStart;
import quararix.repository.impl.DAOModule;
import quararix.util.DBType;

/**
 * The module on one H2 database, upgraded and joined as the start does it. ResourceRefDAO and
 * StoreappRefDAO bind the DAO module once, so all tests of the JVM share this one.
 */
public class ModuleFixture {

	public static final DAOModule DAO_MODULE = new DAOModule("jdbc:h2:mem:userbehavior;MODE=MySQL;DB_CLOSE_DELAY=-1",
			"sa", "");

	static {
		try {
			HostStart.upgrade(DAO_MODULE, DBType.MYSQL);
			HostStart.join(DAO_MODULE);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Runs the statement with the parameters. */
	public static void execute(String sql, Object... params) throws SQLException {
		try (Connection conn = DAO_MODULE.getConnection(); PreparedStatement pstm = prepare(conn, sql, params)) {
			pstm.execute();
		}
	}

	/** Each row of the query, its columns joined by spaces. */
	public static List<String> rows(String sql, Object... params) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Connection conn = DAO_MODULE.getConnection();
				PreparedStatement pstm = prepare(conn, sql, params);
				ResultSet rs = pstm.executeQuery()) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder(rs.getString(1));
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
					row.append(' ').append(rs.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement pstm = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			pstm.setObject(i + 1, params[i]);
		}
		return pstm;
	}
}
