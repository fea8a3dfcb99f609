/*
 * Exposes the resource id of the purchased string as one constant.
 */
package com.cynovik.smartguide;

public final class TextResources {
    public static final int id = R.string.c_r_purchased;
}
