/*
 * Recomputes reference statistics incrementally, first for resources and then for store apps, all
 * on one connection that execute closes at the end. Each stage takes the newest update time in its
 * own ref table as a cutoff, deletes ref rows whose resource or app was modified at or after the
 * cutoff or no longer exists, then writes fresh rows only for items modified at or after it. An
 * empty ref table gives a null cutoff, which skips the delete and rebuilds from every item.
 * Resource counts come from the metadata module, and app refs come from parsing each app's
 * related-resources JSON.
 */
package quararix.userbehavior.scheduletask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import quararix.metadata.IMetadataModule;
import quararix.metadata.assist.CategoryResource;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.repository.IDAOModule;
import quararix.scheduletask.routine.IRoutine;
import quararix.userbehavior.UserBehaviorModule;
import quararix.userbehavior.repository.ResourceRef;
import quararix.userbehavior.repository.ResourceRefDAO;
import quararix.userbehavior.repository.StoreappRef;
import quararix.userbehavior.repository.StoreappRefDAO;
import quararix.util.DbUtil;
import quararix.util.StringUtil;
import quararix.util.UUIDGenerator;

public class RefStatistics implements IRoutine<RefStatistics.Input, RefStatistics.Output> {
	
	private static final Logger LOG = Logger.getLogger(RefStatistics.class);
	
	// 获得上次更新的时间
	private static final String LATEST_TIME_RESOURCE_REF_SQL = "select max(c_updatetime) as latesttime from t_resource_ref";
	/**
	 * Like the resource query above, max over an empty table returns a single row holding SQL
	 * NULL, which getLatestTime turns into a null cutoff.
	 */
	private static final String LATEST_TIME_APP_REF_SQL = "select max(c_updatetime) as latesttime from t_ext_storeapp_ref";

	// 获得所有资源
	private static final String QUERY_RES_SQL = "select c_resid from t_restree";
	// 获得已安装或已发布的应用
	private static final String QUERY_APP_SQL = "select c_id, c_relatedres from t_ext_storeapp where c_state in ('INSTALL_OK','PUBLISH_OK')";

	// 获得过期的资源引用相关的资源id
	private static final String OUTDATE_RES_REF_SQL = "select distinct tresref.c_resid as cid  from t_resource_ref tresref left join "
			                                                  + "t_restree tres on tresref.c_resid = tres.c_resid where tres.c_lastmodified >= ? or tres.c_resid is null";
	// 获得过期的应用引用相关的应用id
	private static final String OUTDATE_APP_REF_SQL = "select distinct tappref.c_appid as cid from t_ext_storeapp_ref tappref left join t_ext_storeapp tapp on tappref.c_appid = tapp.c_id where tapp.c_lastmodify >= ? or tapp.c_id is null";

	/**
	 * Never run bare: both delete helpers append a where-in clause before executing.
	 */
	private static final String DELETE_RES_REF = "delete from t_resource_ref";

	private static final String DELETE_APP_REF = "delete from t_ext_storeapp_ref";

	@Override
	public Output execute(Input input) throws SQLException {

		IDAOModule daoModule = UserBehaviorModule.getInstance().getDaoModule();
		IMetadataModule metaDataModule = UserBehaviorModule.getInstance().getMetadataModule();
		// One timestamp is stamped on every row written in this run, so the next run's
		// max(c_updatetime) cutoff equals this run's start.
		Date curUpdateTime = new Date();
		// Shared by every helper below; the helpers close only their own statements and result
		// sets, and the finally block closes this connection.
		Connection conn = daoModule.getConnection();
		try {
			// 获得上次引用检查的时间
			Timestamp latestTimeResRef = this.getLatestTime(LATEST_TIME_RESOURCE_REF_SQL, conn);
			// 删除资源的引用
			if (latestTimeResRef != null) {
				// Removes rows for resources modified at or after the cutoff or no longer in
				// t_restree, so the rows saved below for those same resources are the only ones
				// left with their resid.
				delOutDateResRef(latestTimeResRef, conn);
			}

			// A null or empty countType disables the c_restype filter; a null or empty targetType
			// passes a null type list to searchReferringTo.
			String[] typeArr = input.getCountType();
			String[] refTypeArr = input.getTargetType();

			// 获得所有资源id
			List<String> resIds = this.getResId(typeArr, latestTimeResRef, conn);
			List<ResourceRef> resRefs = new ArrayList<ResourceRef>();
			for(String resId : resIds){
				// Only the resource id is filled in; the other four arguments are null.
				CategoryResource res = new CategoryResource(resId,null,null,null,null);
				int byRefCnt = metaDataModule.searchByReferenced(res, null).size();
				List<String> refTypeList = null;
				if(refTypeArr!=null && refTypeArr.length > 0){
					refTypeList = Arrays.asList(refTypeArr);
				}
				// Refers-to count, limited to the target types when any were given; byRefCnt above
				// counts the other direction.
				int refCnt = metaDataModule.searchReferringTo(res, refTypeList).size();
			
				ResourceRef resRef = new ResourceRef();
				resRef.setResid(resId);
				resRef.setRefCnt(refCnt);
				resRef.setByRefCnt(byRefCnt);
				resRef.setUpdateTime(curUpdateTime);
				resRefs.add(resRef);
			}
			// All metadata searches finish before the first save, one save call per row.
			for(ResourceRef resRef : resRefs){
				ResourceRefDAO.getInstance().save(resRef);
			}
			LOG.info("ResourceRef insert count:" + resIds.size());
			Date resRefAnalysisEndTime = new Date();
			LOG.info("ResourceRef analysis cost time: " + (resRefAnalysisEndTime.getTime()-curUpdateTime.getTime()) + "ms.");
		
			// Independent cutoff taken from t_ext_storeapp_ref, not from the resource rows just
			// written.
			Timestamp latestTimeAppRef = this.getLatestTime(LATEST_TIME_APP_REF_SQL, conn);
			//删除应用的引用
			if(latestTimeAppRef != null){
				// Deletes by c_appid, so every row of a modified app goes; only apps still in
				// INSTALL_OK or PUBLISH_OK state get rows back below.
				delOutDateAppRef(latestTimeAppRef, conn);
			}
			// Each element holds {c_id, c_relatedres}.
			List<String[]> appReses = this.getAppRes(latestTimeAppRef, conn);
			List<StoreappRef> storeappRefs = new ArrayList<StoreappRef>();
			for(String[] appRes : appReses){
				String appId = appRes[0];
				String relatedres = appRes[1];
				JSONArray relatedresJsonArr = JSONArray.fromString(relatedres);
				for(Iterator it = relatedresJsonArr.iterator();it.hasNext();){
					// Assumes c_relatedres is a JSON array whose elements are objects with an id
					// field.
					JSONObject obj = (JSONObject)it.next();
					String refResId = obj.getString("id");
					// Example: [{"id":"a"},{"id":"CUSTOM_ICONS"},{"id":""}] yields one
					// StoreappRef, for "a".
					if(!"CUSTOM_ICONS".equals(refResId) && !StringUtil.isNullOrEmpty(refResId)){
						StoreappRef appref = new StoreappRef();
						// A fresh UUID key per row lets one app hold many rows; an id listed twice
						// in its JSON produces two rows.
						appref.setId(UUIDGenerator.generate());
						appref.setAppId(appId);
						appref.setRefResId(refResId);
						appref.setUpdateTime(curUpdateTime);
						storeappRefs.add(appref);
					}
				}
			}
			for(StoreappRef appRef : storeappRefs){
				StoreappRefDAO.getInstance().save(appRef);
			}
			LOG.info("StoreappRef insert count :" + storeappRefs.size());
			Date appRefAnalysisEndTime = new Date();
			// Measured from the end of the resource stage, so it covers only the app stage.
			LOG.info("StoreappRef analysis cost time: " + (appRefAnalysisEndTime.getTime()-resRefAnalysisEndTime.getTime()) + "ms.");
		} finally {
			DbUtil.closeDBObject(null, null, conn);
		}
		
		// Output has no members, so no result is returned.
		return null;
	}

	/*
	 * 获得上一次分析的最新时间
	 * sql为查询分析(资源or应用）对应表的最新时间
	 * */
	private Timestamp getLatestTime(String sql, Connection conn) throws SQLException{
		Statement  statement = null;
		ResultSet rs = null;
		try {
			statement = conn.createStatement();
			rs = statement.executeQuery(sql);
			if (rs.next()) {
				// Null both for an empty table and for a null max; the caller treats either as no
				// previous run.
				return rs.getTimestamp("latesttime");
			}
		} finally {
			DbUtil.closeDBObject(rs, statement, null);
		}
		return null;
	}
	/*
	 * 获得表中所有的资源id（满足更新时间大于等于上次分析的最新时间；满足指定的资源类型），
	 * latestTimeResRef:上次分析的最新时间,传入null获得所有的
	 * typeArr:资源类型
	 * */
	private List<String> getResId(String[] typeArr, Timestamp latestTimeResRef, Connection conn) throws SQLException{
		List<String> resIds = new ArrayList<String>();
		
		StringBuilder sqlBuilder = new StringBuilder(QUERY_RES_SQL);
		StringBuilder whereBuilder = new StringBuilder();
		// Example with types {"A","B"} and a cutoff: select c_resid from t_restree where c_restype
		// in ( ?,?) and c_lastmodified >= ?.
		if(typeArr != null && typeArr.length > 0){
			whereBuilder.append("c_restype in ( ");
			for(int i = 0; i < typeArr.length; i++){
				whereBuilder.append("?,");
			}
			// Drops the trailing comma left by the loop; this branch needs at least one type, so a
			// comma is always there.
			whereBuilder.deleteCharAt(whereBuilder.length() - 1);
			whereBuilder.append(")");
		}
		if(latestTimeResRef != null){
			if(whereBuilder.length() > 0){
				whereBuilder.append(" and ");
			}
			whereBuilder.append("c_lastmodified >= ?");
		}
		if(whereBuilder.length() > 0){
			whereBuilder.insert(0, " where ");
		}
		sqlBuilder.append(whereBuilder);
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			pstm = conn.prepareStatement(sqlBuilder.toString());
			// Bind order must match clause order: types fill indexes 1..n and the timestamp takes
			// n+1, such as index 3 with two types.
			int paramIndex = 1;
			if(typeArr != null && typeArr.length > 0){
				for(String type : typeArr){
					pstm.setString(paramIndex++, type);
				}
			}
			if(latestTimeResRef != null){
				pstm.setTimestamp(paramIndex, latestTimeResRef);
			}
			rs = pstm.executeQuery();
			while(rs.next()){
				resIds.add(rs.getString("c_resid"));
			}
		} finally {
			DbUtil.closeDBObject(rs, pstm, null);
		} 

		return resIds;
	}
	/*
	 * 获得t_ext_storeapp表中已安装或已发布的应用的id和关联的资源
	 * latestTimeAppRef:上次分析的最新时间,传入null获得所有的
	 * */
	private List<String[]> getAppRes(Timestamp latestTimeAppRef, Connection conn) throws SQLException{
		List<String[]> ret = new ArrayList<String[]>();

		StringBuilder sqlBuilder = new StringBuilder(QUERY_APP_SQL);
		if(latestTimeAppRef != null){
			// Appended with and because QUERY_APP_SQL already has its own where clause.
			sqlBuilder.append(" and c_lastmodify >= ?");
		} 
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			pstm = conn.prepareStatement(sqlBuilder.toString());
			if(latestTimeAppRef != null){
				pstm.setTimestamp(1, latestTimeAppRef);
			}
			rs = pstm.executeQuery();
			while(rs.next()){
				ret.add(new String[]{rs.getString("c_id"), rs.getString("c_relatedres")});
			}
		} finally {
			DbUtil.closeDBObject(rs, pstm, null);
		}
		return ret;

	}

	/*
	 * 删除过时的资源引用（资源已经被删除或者资源被修改过）
	 * latestTimeResRef:最新的更新引用的时间
	 * */
	private void delOutDateResRef(Timestamp latestTimeResRef, Connection conn) throws SQLException{
		List<String> resIds = new ArrayList<String>();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			// Left join, so refs whose resource row is gone (tres.c_resid is null) also match.
			// Resources modified at or after the cutoff match as well.
			pstm = conn.prepareStatement(OUTDATE_RES_REF_SQL);
			if(latestTimeResRef != null){
				pstm.setTimestamp(1, latestTimeResRef);
			}
			rs = pstm.executeQuery();
			while(rs.next()){
				resIds.add(rs.getString("cid"));
			}
		} finally {
			DbUtil.closeDBObject(rs, pstm, null);
		}
		// The size check keeps the loop from building an in-list with no placeholders.
		if(resIds.size() > 0){
			int batchCnt = 1000;
			int batch = 0;
			while(true){
				// Example with 2500 ids: batches cover [0,1000), [1000,2000) and [2000,2500), and
				// the third sets end to 2500 and returns.
				int start = batch * batchCnt;
				int end = (batch + 1) * batchCnt;
				if(end > resIds.size()){
					end = resIds.size();
				}
				StringBuilder sqlBuilder = new StringBuilder(DELETE_RES_REF);
				StringBuilder whereBuilder = new StringBuilder(" where c_resid in ( ");
				List<String> delBatch = resIds.subList(start, end);
				for(int i = 0; i < delBatch.size(); i++){
					whereBuilder.append("?,");
				}
				whereBuilder.deleteCharAt(whereBuilder.length() - 1);
				whereBuilder.append(")");
				sqlBuilder.append(whereBuilder);
				try{
				  // Reuses the variable for each batch's delete; the select statement was already
				  // closed in the finally above.
				  pstm = conn.prepareStatement(sqlBuilder.toString());
				  for(int i = 0; i < delBatch.size(); i++){
					  pstm.setString(i + 1, delBatch.get(i));
				  }
				  pstm.execute();
				}finally{
					DbUtil.closeDBObject(null, pstm, null);
				}
				// The only exit from the loop, reached once the last id is covered.
				if(end >= resIds.size()){
					return;
				}
				batch++;
			}
		}

	}

	/*
	 * 删除过时的应用引用
	 * latestTimeAppRef:最新的更新引用的时间
	 * */
	private void delOutDateAppRef(Timestamp latestTimeAppRef, Connection conn) throws SQLException{
		List<String> ids = new ArrayList<String>();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			// Left join, so refs whose app row is gone (tapp.c_id is null) also match, as do refs
			// whose app was modified at or after the cutoff. The same 1000-id batching follows.
			pstm = conn.prepareStatement(OUTDATE_APP_REF_SQL);
			if(latestTimeAppRef != null){
				pstm.setTimestamp(1, latestTimeAppRef);
			}
			rs = pstm.executeQuery();
			while(rs.next()){
				ids.add(rs.getString("cid"));
			}
		} finally {
			DbUtil.closeDBObject(rs, pstm, null);
		}
		if(ids.size() > 0){
			// 每次最多删除1000个
			int batchCnt = 1000; 
			int batch = 0;
			while(true){
				int start = batch * batchCnt;
				int end = (batch + 1) * batchCnt;
				if(end > ids.size()){
					end = ids.size();
				}
				StringBuilder sqlBuilder = new StringBuilder(DELETE_APP_REF);
				StringBuilder whereBuilder = new StringBuilder(" where c_appid in ( ");
				List<String> delBatch = ids.subList(start, end);
				for(int i = 0; i < delBatch.size(); i++){
					whereBuilder.append("?,");
				}
				whereBuilder.deleteCharAt(whereBuilder.length() - 1);
				whereBuilder.append(")");
				sqlBuilder.append(whereBuilder);
				try{
				  pstm = conn.prepareStatement(sqlBuilder.toString());
				  for(int i = 0; i < delBatch.size(); i++){
					  pstm.setString(i + 1, delBatch.get(i));
				  }
				  pstm.execute();
				}finally{
					DbUtil.closeDBObject(null, pstm, null);
				}
				if(end >= ids.size()){
					return;
				}
				batch++;
			}
		}

	}

	/**
	 * countType lists c_restype values of resources to count; targetType limits the resource types
	 * counted as referred to. Null or empty means no filter.
	 */
	public interface Input {

		public String[] getCountType();
		
		public String[] getTargetType();
	}

	/**
	 * Carries nothing; execute returns null.
	 */
	public interface Output {
	}
}
