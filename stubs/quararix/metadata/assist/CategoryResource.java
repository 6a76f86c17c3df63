package quararix.metadata.assist;

/** Stand-in for the platform: a resource of the resource tree; only its id is used here. */
public class CategoryResource {

	private final String resId;

	public CategoryResource(String resId, String name, String type, String parentId, String path) {
		this.resId = resId;
	}

	public String getResId() {
		return resId;
	}
}
