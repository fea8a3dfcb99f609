/*
 * Turns a property list into a node tree with SAX. startElement creates a JsonObject or JsonArray
 * for dict and array and pushes it on the open stack. characters gathers each element's text, and
 * endElement turns each finished leaf into a node that goes into the innermost open container. In
 * an object that node is stored under the last key read. The first node added while the stack is
 * empty becomes the root, which read wraps in a JsonNode once parsing ends.
 */
package com.cynovik.util.ui;

import com.cynovik.data.node.JsonArray;
import com.cynovik.data.node.JsonElement;
import com.cynovik.data.node.JsonNode;
import com.cynovik.data.node.JsonNumber;
import com.cynovik.data.node.JsonObject;
import com.cynovik.data.node.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an Apple property list (XML) into nodes: dict gives a JsonObject, array a JsonArray,
 * integer and real a JsonNumber, true/false a JsonPrimitive "True"/"False", any other value
 * (string, date, data) a JsonPrimitive with its text. The DTD named by the DOCTYPE is not fetched.
 */
public final class XmlReader extends DefaultHandler {
	/**
	 * Containers whose end tag has not come yet; the last entry takes each new node, and
	 * endElement removes it when its dict or array ends.
	 */
	private final ArrayList<JsonElement> open = new ArrayList<JsonElement>();
	/**
	 * Text of the element being read: SAX may deliver it in several chunks, so it is cleared at
	 * every start and end tag and read whole at the end tag.
	 */
	private final StringBuilder text = new StringBuilder();
	/**
	 * Text of the last key element; each node added to an object goes under it, and it stays set
	 * until the next key replaces it.
	 */
	private String key;
	/**
	 * First node added with no container open: the outer dict or array, or a lone value; it stays
	 * null when the plist holds no value.
	 */
	private JsonElement root;

	private XmlReader() {
	}

	/**
	 * A null file is refused before opening anything; the stream is closed in finally whether
	 * parsing returns or throws.
	 */
	public static JsonNode parse(File file) throws IOException, SAXException {
		if (file == null)
			throw new FileNotFoundException("no property list");
		InputStream in = new FileInputStream(file);
		try {
			return read(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Each call builds a new reader, so the stack, text and key start empty; a parser
	 * configuration failure is rethrown as SAXException.
	 */
	public static JsonNode read(InputStream in) throws IOException, SAXException {
		XmlReader reader = new XmlReader();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, reader);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		return new JsonNode(reader.root);
	}

	/**
	 * External entities (the plist DTD) resolve to nothing, so no network fetch happens.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing here drops whitespace between tags, e.g. the newline after dict before the
		// first key, so it never reaches a value.
		text.setLength(0);
		if (qName.equals("dict"))
			open(new JsonObject());
		else if (qName.equals("array"))
			open(new JsonArray());
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// A leaf's value is its gathered text: integer and real are trimmed, so " 42 " gives
		// JsonNumber("42"), while other leaves keep their spaces.
		String value = text.toString();
		text.setLength(0);
		// dict and array only pop the stack here, because open already added them to their parent
		// when they started.
		if (qName.equals("key"))
			key = value;
		else if (qName.equals("dict") || qName.equals("array"))
			open.remove(open.size() - 1);
		else if (qName.equals("integer") || qName.equals("real"))
			add(new JsonNumber(value.trim()));
		else if (qName.equals("true") || qName.equals("false"))
			add(new JsonPrimitive(qName.equals("true") ? "True" : "False"));
		else if (!qName.equals("plist"))
			add(new JsonPrimitive(value));
	}

	/**
	 * Adds the container to its parent before pushing it, so it sits in the parent where it began
	 * and its children then go into it.
	 */
	private void open(JsonElement node) {
		add(node);
		open.add(node);
	}

	/**
	 * With nothing open the node becomes the root; otherwise it is put under key into an object or
	 * appended to an array.
	 */
	private void add(JsonElement node) {
		if (open.isEmpty()) {
			root = node;
			return;
		}
		JsonElement parent = open.get(open.size() - 1);
		if (parent instanceof JsonObject)
			((JsonObject) parent).put(key, node);
		else
			((JsonArray) parent).add(node);
	}
}
