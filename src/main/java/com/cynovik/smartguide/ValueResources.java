/*
 * Exposes the resource id of the long animation time integer as one constant.
 */
package com.cynovik.smartguide;

public final class ValueResources {
    public static final int id = R.integer.config_longAnimTime;
}
