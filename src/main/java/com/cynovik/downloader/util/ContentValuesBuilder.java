/*
 * Wraps one ContentValues so that several puts can be chained in a single expression.
 */
package com.cynovik.downloader.util;

import android.content.ContentValues;

/**
 * Add chain method for android.content.ContentValues.
 */
public final class ContentValuesBuilder {
    private ContentValues values;

    public ContentValuesBuilder() {
        this.values = new ContentValues();
    }
    
    /**
     * Returns the wrapped instance itself, so puts made after this call still show up in it.
     */
    public final ContentValues getValues() {
        return values;
    }
    
    public final ContentValuesBuilder putInteger(String key, Integer value) {
        // Each put replaces any earlier value under the same key.
        values.put(key, value);
        return this;
    }

    public final ContentValuesBuilder putLong(String key, Long value) {
        values.put(key, value);
        return this;
    }

    public final ContentValuesBuilder putString(String key, String value) {
        values.put(key, value);
        return this;
    }
}
