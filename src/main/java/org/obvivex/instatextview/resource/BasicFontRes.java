package org.obvivex.instatextview.resource;

import org.obvivex.lib.resource.WBRes;

/**
 * A font of BasicFontManager, which lists asset fonts only.
 */
public class BasicFontRes extends WBRes {

	/**
	 * Always an asset font, and no URL or file path is kept.
	 */
	public BasicFontRes() {
		super(LocationType.ASSERT);
	}

	public LocationType getFontLocationType() {
		return getLocationType();
	}
}
