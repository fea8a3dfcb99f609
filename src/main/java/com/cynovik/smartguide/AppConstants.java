/*
 * Declares an empty final holder class with no constants or members.
 */
package com.cynovik.smartguide;

public final class AppConstants {
}
