package org.obvivex.instatextview.resource;

import java.io.File;

import org.obvivex.lib.resource.WBRes;

/**
 * A font of FontManager: an asset font, or an online one fetched from fontUrl to localFilePath.
 */
public class FontRes extends WBRes {
	private final String fontUrl;
	private final String localFilePath;

	/**
	 * FontManager passes null for both strings on asset fonts, so isDownloaded must only be asked
	 * of online ones.
	 */
	public FontRes(LocationType locationType, String fontUrl, String localFilePath) {
		super(locationType);
		this.fontUrl = fontUrl;
		this.localFilePath = localFilePath;
	}

	public String getFontUrl() {
		return fontUrl;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	/**
	 * This checks the disk on every call, so it turns true as soon as a download has written the
	 * file.
	 */
	public boolean isDownloaded() {
		return new File(localFilePath).exists();
	}
}
