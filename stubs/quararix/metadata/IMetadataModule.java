package quararix.metadata;

import java.sql.SQLException;
import java.util.List;

import quararix.metadata.assist.CategoryResource;

/** Stand-in for the platform: the metadata module's reference lookups; types null means all. */
public interface IMetadataModule {

	/** The resources that refer to the resource. */
	List<CategoryResource> searchByReferenced(CategoryResource res, List<String> types) throws SQLException;

	/** The resources that the resource refers to. */
	List<CategoryResource> searchReferringTo(CategoryResource res, List<String> types) throws SQLException;
}
