package quararix.net.sf.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for the platform: its JSON array, handed on to json-lib. */
public class JSONArray {

	private final net.sf.json.JSONArray array;

	private JSONArray(net.sf.json.JSONArray array) {
		this.array = array;
	}

	public static JSONArray fromString(String json) {
		return new JSONArray(net.sf.json.JSONArray.fromObject(json));
	}

	/** Iterates the elements, each a JSONObject. */
	public Iterator<JSONObject> iterator() {
		List<JSONObject> objects = new ArrayList<JSONObject>();
		for (int i = 0; i < array.size(); i++) {
			objects.add(new JSONObject(array.getJSONObject(i)));
		}
		return objects.iterator();
	}
}
