/*
 * Receives the list index of a map item the user selected.
 */
package com.cynovik.smartguide.map;

public interface ItemTapListener {
  public abstract void onItemSelected(int index);
}
