/*
 * Brings the database to this module's new schema level by creating the t_resource_ref and
 * t_ext_storeapp_ref tables when they are absent. UpgradeHelper builds dialect-specific CREATE SQL
 * from parallel column arrays. A table that already exists is only logged. Any SQLException is
 * logged and turns the result into false.
 */
package quararix.userbehavior.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.DbUtil;
import quararix.util.ValueType;

public class UpgradeTask_New extends UpgradeTask {
	private static final Logger LOG = Logger.getLogger(UpgradeTask_New.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType dbType) {
		PreparedStatement pstm = null;
		try {
			// Each table is checked separately, so a rerun after a partial failure creates only
			// what is still missing.
			if (!UpgradeHelper.isTableExists(conn, "t_resource_ref")) {
				String[] argName = new String[] { "c_resid", "c_ref_cnt", "c_byref_cnt", "c_updatetime" };
				ValueType[] argType = new ValueType[] { ValueType.STRING, ValueType.INTEGER, ValueType.INTEGER,
						ValueType.DATETIME };
				// The two count columns may be null; c_resid is the primary key.
				boolean[] argNull = new boolean[] { false, true, true, false };
				String sql = UpgradeHelper.getCreateSQL(dbType, "t_resource_ref", argName, argType, argNull,
						new String[] { "c_resid" });
				pstm = conn.prepareStatement(sql);
				pstm.execute();
				pstm.close();
				// Setting pstm to null after closing it keeps the finally block from closing it a
				// second time.
				pstm = null;
			} else {
				LOG.info("t_resource_ref is existed!");
			}

			if (!UpgradeHelper.isTableExists(conn, "t_ext_storeapp_ref")) {
				String sql = UpgradeHelper.getCreateSQL(dbType, "t_ext_storeapp_ref",
						new String[] { "c_id", "c_appid", "c_ref_resid", "c_updatetime" },
						new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.DATETIME },
						new boolean[] { false, false, false, false }, new String[] { "c_id" });
				pstm = conn.prepareStatement(sql);
				pstm.execute();
				pstm.close();
				pstm = null;
			} else {
				LOG.info("t_ext_storeapp_ref is existed!");
			}

		} catch (SQLException e) {
			LOG.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to " + this.getNewVersion()
					+ " fail.", e);
			// A table created before the error is not dropped here.
			return false;
		} finally {
			DbUtil.closeDBObject(null, pstm, null);
		}
		return true;
	}

	/**
	 * Also named in the failure log message.
	 */
	public String getNewVersion() {
		return "0.0.1";
	}

	public String getDate() {
		return "2021-03-02 15:30:00";
	}
}
