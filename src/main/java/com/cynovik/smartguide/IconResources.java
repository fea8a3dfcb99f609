/*
 * Exposes the resource id of the launcher icon drawable as one constant.
 */
package com.cynovik.smartguide;

public final class IconResources {
    public static final int id = R.drawable.ic_launcher;
}
