package com.cynovik.data.node;

/**
 * An integer or real scalar; the text is kept as written.
 */
public final class JsonNumber extends JsonPrimitive {

	public JsonNumber(String text) {
		super(text);
	}

	/**
	 * The value without its fraction, e.g. "320.7" gives 320.
	 */
	public int intValue() {
		return (int) Double.parseDouble(asString());
	}
}
