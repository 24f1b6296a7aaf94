package org.obvivex.instatextview.resource.manager;

import android.content.Context;
import android.graphics.Typeface;

import com.baiwang.snaplidow.R;

import java.util.ArrayList;
import java.util.List;

import org.obvivex.instatextview.resource.FontRes;
import org.obvivex.instatextview.textview.InstaTextView;
import org.obvivex.lib.resource.WBRes;

/**
 * Lists the asset fonts, then the online fonts of R.array.online_fonts.
 */
public class FontManager {
	private final List<FontRes> fonts = new ArrayList<FontRes>();

	/**
	 * The context is not used; init does all the loading.
	 */
	public FontManager(Context context) {
	}

	/**
	 * When the shared typeface list is empty, it is filled with the asset fonts and then with the
	 * online fonts already downloaded, up to the first one that is not, so that index i of the list
	 * and of getFontList() name the same font.
	 */
	public void init(Context context) {
		fonts.clear();
		// This must be read before BasicFontManager.init, which fills the list itself when it is
		// empty; read afterwards, it would see the asset fonts and add no online ones.
		boolean fill = InstaTextView.getTfList().isEmpty();
		BasicFontManager assetFonts = new BasicFontManager();
		assetFonts.init(context);
		// One entry per asset font keeps each online font at the same index here as in the
		// typeface list.
		for (int i = 0; i < assetFonts.getFontList().size(); i++)
			fonts.add(new FontRes(WBRes.LocationType.ASSERT, null, null));

		// Stored where DownloadTask writes it: <cache dir>/picsjoin/<last URL path segment>.
		for (String url : context.getResources().getStringArray(R.array.online_fonts)) {
			// A URL ending in /DejaVuSansMono.ttf gives DejaVuSansMono.ttf.
			String name = url.split("/")[url.split("/").length - 1];
			FontRes font = new FontRes(WBRes.LocationType.ONLINE, url, context.getCacheDir() + "/picsjoin/" + name);
			fonts.add(font);
			// Once one online font is missing, later downloaded ones are not added, because each
			// would land one index below its place in getFontList().
			fill = fill && font.isDownloaded();
			if (fill)
				InstaTextView.getTfList().add(Typeface.createFromFile(font.getLocalFilePath()));
		}
	}

	public List<FontRes> getFontList() {
		return fonts;
	}

	public FontRes getFont(int index) {
		return index < fonts.size() ? fonts.get(index) : null;
	}
}
