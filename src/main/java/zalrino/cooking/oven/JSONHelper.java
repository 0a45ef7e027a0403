/*
 * Formats one JSON member as a quoted name, a colon and the bare value, so ("value", 5) gives
 * "value" : 5. The view data classes build their toString JSON from these.
 */
package zalrino.cooking.oven;

/**
 * Builds one "name" : value pair of a JSON object.
 */
public class JSONHelper {
	public static String getValuePair(String name, int value) {
		return "\"" + name + "\" : " + value;
	}

	public static String getValuePair(String name, boolean value) {
		return "\"" + name + "\" : " + value;
	}

	public static String getValuePair(String name, byte value) {
		return "\"" + name + "\" : " + value;
	}
}
