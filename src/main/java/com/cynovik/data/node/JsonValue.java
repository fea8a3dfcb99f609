package com.cynovik.data.node;

/**
 * A scalar node.
 */
public abstract class JsonValue extends JsonElement {

	public abstract String asString();
}
