package quararix.metadata.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import quararix.metadata.IMetadataModule;
import quararix.metadata.assist.CategoryResource;
import quararix.repository.IDAOModule;

/**
 * Stand-in for the platform: reads the reference graph from the host table t_res_reference
 * (c_resid refers to c_ref_resid) and the types of the resources from t_restree.
 */
public class MetadataModule implements IMetadataModule {

	private final IDAOModule daoModule;

	public MetadataModule(IDAOModule daoModule) {
		this.daoModule = daoModule;
	}

	public List<CategoryResource> searchByReferenced(CategoryResource res, List<String> types) throws SQLException {
		return search("c_resid", "c_ref_resid", res, types);
	}

	public List<CategoryResource> searchReferringTo(CategoryResource res, List<String> types) throws SQLException {
		return search("c_ref_resid", "c_resid", res, types);
	}

	/** The resources in column found of the references whose column given is the resource. */
	private List<CategoryResource> search(String found, String given, CategoryResource res, List<String> types)
			throws SQLException {
		StringBuilder sql = new StringBuilder("select tref.").append(found)
				.append(" from t_res_reference tref join t_restree tres on tres.c_resid = tref.")
				.append(found).append(" where tref.").append(given).append(" = ?");
		if (types != null) {
			sql.append(" and tres.c_restype in (").append(String.join(",", Collections.nCopies(types.size(), "?")))
					.append(")");
		}
		List<CategoryResource> result = new ArrayList<CategoryResource>();
		try (Connection conn = daoModule.getConnection();
				PreparedStatement pstm = conn.prepareStatement(sql.toString())) {
			pstm.setString(1, res.getResId());
			for (int i = 0; types != null && i < types.size(); i++) {
				pstm.setString(i + 2, types.get(i));
			}
			try (ResultSet rs = pstm.executeQuery()) {
				while (rs.next()) {
					result.add(new CategoryResource(rs.getString(1), null, null, null, null));
				}
			}
		}
		return result;
	}
}
