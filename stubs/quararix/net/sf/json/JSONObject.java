package quararix.net.sf.json;

/** Stand-in for the platform: its JSON object, handed on to json-lib. */
public class JSONObject {

	private final net.sf.json.JSONObject object;

	JSONObject(net.sf.json.JSONObject object) {
		this.object = object;
	}

	public String getString(String key) {
		return object.getString(key);
	}
}
