package com.cynovik.data.node;

/**
 * A parsed property-list document: wraps its root node.
 */
public final class JsonNode {
	private final JsonElement root;

	public JsonNode(JsonElement root) {
		this.root = root;
	}

	public JsonElement getValue() {
		return root;
	}
}
