/*
 * Holds a tour sponsor parsed from JSON. Title and subtitle fall back to empty text when absent,
 * while image_url and description are required.
 */
package com.cynovik.smartguide.model;

import com.cynovik.data.node.JsonObject;
import com.cynovik.data.node.JsonPrimitive;

public final class Sponsor {
    private String title;
    private String subtitle;
    private String imageUrl;
    private String description;

    public Sponsor(JsonObject root) {
        // The supplied empty primitive is used when the key is missing, so title is never null.
        title = root.optPrimitive("title", new JsonPrimitive("")).asString();
        subtitle = root.optPrimitive("subtitle", new JsonPrimitive("")).asString();
        imageUrl = root.getPrimitive("image_url").asString();
        description = root.getPrimitive("description").asString();
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getDescription() {
        return description;
    }

    public final String getImageUrl() {
        return imageUrl;
    }
}
