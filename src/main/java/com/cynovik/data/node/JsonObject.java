package com.cynovik.data.node;

import java.util.LinkedHashMap;

/**
 * A dictionary node. Every lookup returns null when the key is absent.
 */
public final class JsonObject extends JsonElement {
	private final LinkedHashMap<String, JsonElement> members = new LinkedHashMap<String, JsonElement>();

	@Override
	public JsonType getType() {
		return JsonType.DICT;
	}

	public void put(String key, JsonElement value) {
		members.put(key, value);
	}

	public JsonElement get(String key) {
		return members.get(key);
	}

	public boolean has(String key) {
		return members.containsKey(key);
	}

	public JsonPrimitive getPrimitive(String key) {
		return (JsonPrimitive) members.get(key);
	}

	/**
	 * The scalar under key, or defaultValue when the key is absent.
	 */
	public JsonPrimitive optPrimitive(String key, JsonPrimitive defaultValue) {
		return has(key) ? getPrimitive(key) : defaultValue;
	}

	public JsonPrimitive getValue(String key) {
		return getPrimitive(key);
	}

	public JsonNumber getNumber(String key) {
		return (JsonNumber) members.get(key);
	}

	public JsonArray getArray(String key) {
		return (JsonArray) members.get(key);
	}
}
