package galrania.smart.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GoJsonManager {

	private static final Gson GSON = new Gson();

	/**
	 * Fills a new object of the class from the JSON text by field name; null when the text does
	 * not parse.
	 */
	public static <T> T json2Bean(String json, Class<T> cls) {
		try {
			// Fields absent from the JSON keep their Java defaults: null, 0 or false.
			return GSON.fromJson(json, cls);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
