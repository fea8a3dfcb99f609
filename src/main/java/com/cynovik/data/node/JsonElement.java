package com.cynovik.data.node;

/**
 * Base of the nodes read from a property list.
 */
public abstract class JsonElement {

	public abstract JsonType getType();

	/**
	 * The text of a scalar node.
	 */
	public String getValue() {
		return toString();
	}
}
