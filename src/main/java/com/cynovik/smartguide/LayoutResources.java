/*
 * Exposes the resource id of the no-location-data layout as one constant.
 */
package com.cynovik.smartguide;

public final class LayoutResources {
    public static final int id = R.layout.no_location_data;
}
