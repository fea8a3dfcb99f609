package com.cynovik.data.node;

/**
 * A scalar node holding its text as written in the property list.
 */
public class JsonPrimitive extends JsonValue {
	private final String text;

	public JsonPrimitive(String text) {
		this.text = text;
	}

	@Override
	public JsonType getType() {
		return JsonType.PRIMITIVE;
	}

	@Override
	public String asString() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
