/*
 * Immutable key for one tile, holding zoom, column x and row y; the tile cache relies on equals
 * comparing all three and hashCode agreeing with it.
 */
package com.cynovik.smartguide.map;

public final class TileIndex {
	private final int x;
	private final int y;
	private final int zoom;

	public TileIndex(int zoom, int x, int y) {
		this.zoom = zoom;
		this.x = x;
		this.y = y;
	}

	public final int getZoom() {
		return zoom;
	}

	public final int getY() {
		return y;
	}

	public final int getX() {
		return x;
	}

	public final boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj != null) {
			if (obj == this) {
				isEqual = true;
			} else if (obj instanceof TileIndex) {
				TileIndex index = (TileIndex) obj;
				if (this.zoom == index.zoom && this.x == index.x
						&& this.y == index.y) {
					isEqual = true;
				}
			}
		}
		return isEqual;
	}

	public final int hashCode() {
		// Zoom 14, x 3, y 5 hashes to 51 * 17 * 40 * 42 = 1456560.
		return (zoom + 37) * 17 * (x + 37) * (y + 37);
	}

	/**
	 * Formats as zoom/x/y, for example 14/3/5.
	 */
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(zoom);
		builder.append("/");
		builder.append(x);
		builder.append("/");
		builder.append(y);
		return builder.toString();
	}
}
