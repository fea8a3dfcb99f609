/*
 * Keeps an array node's elements in an ArrayList in the order they are added, so get, size and
 * for-each iteration all see document order.
 */
package com.cynovik.data.node;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An array node; elements keep their document order.
 */
public final class JsonArray extends JsonElement implements Iterable<JsonElement> {
	private final ArrayList<JsonElement> elements = new ArrayList<JsonElement>();

	@Override
	public JsonType getType() {
		return JsonType.ARRAY;
	}

	public void add(JsonElement element) {
		elements.add(element);
	}

	public JsonElement get(int index) {
		// Throws IndexOutOfBoundsException for an index below 0 or at or above size(), as
		// ArrayList does.
		return elements.get(index);
	}

	public int size() {
		return elements.size();
	}

	@Override
	public Iterator<JsonElement> iterator() {
		return elements.iterator();
	}
}
