package org.obvivex.instatextview.edit;

/**
 * Keeps the index of the typeface a TextFixedView draws with.
 */
public class TextDrawer {
	private int typefaceIndex = 0;

	/**
	 * The value is stored as given, with no check against the typeface list.
	 */
	public void setTypefaceIndex(int typefaceIndex) {
		this.typefaceIndex = typefaceIndex;
	}

	public int getTypefaceIndex() {
		return typefaceIndex;
	}
}
