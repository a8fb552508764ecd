// Stand-in for the Bugtags SDK's JsonNode: a read-only view of a JSON value (object or array).
package com.bugtags.library.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonNode {

    private final Object value;

    public JsonNode(Object value) {
        this.value = value;
    }

    /** The child named key of an object node, or null when there is none. */
    public JsonNode get(String key) {
        if (value instanceof JSONObject && ((JSONObject) value).has(key)) {
            return new JsonNode(((JSONObject) value).opt(key));
        }
        return null;
    }

    public int size() {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).length();
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).length();
        }
        return 0;
    }

    /** The string value of key ("" when absent). */
    public String getString(String key) {
        return value instanceof JSONObject ? ((JSONObject) value).optString(key, "") : "";
    }
}
