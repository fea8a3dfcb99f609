/*
 * Declares an empty public class with no fields or methods.
 */
package com.cynovik.download;

public class DownloadBase {

}
