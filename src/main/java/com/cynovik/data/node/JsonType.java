package com.cynovik.data.node;

/**
 * Kind of a node read from a property list.
 */
public enum JsonType {
	DICT, ARRAY, PRIMITIVE
}
