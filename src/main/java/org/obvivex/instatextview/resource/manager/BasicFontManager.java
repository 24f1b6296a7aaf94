package org.obvivex.instatextview.resource.manager;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.obvivex.instatextview.resource.BasicFontRes;
import org.obvivex.instatextview.textview.InstaTextView;

/**
 * Lists the fonts in assets/fonts.
 */
public class BasicFontManager {
	private final List<BasicFontRes> fonts = new ArrayList<BasicFontRes>();

	/**
	 * Lists one font per file in assets/fonts and, when the shared typeface list is empty, fills
	 * it with their typefaces in the same order, so that index i of both names the same font.
	 */
	public void init(Context context) {
		// Clearing first keeps a second init from listing every font twice.
		fonts.clear();
		List<Typeface> typefaces = InstaTextView.getTfList();
		// This is decided once, before the loop, because the first added typeface makes the list
		// non-empty and must not stop the fill.
		boolean fill = typefaces.isEmpty();
		try {
			for (String name : context.getAssets().list("fonts")) {
				fonts.add(new BasicFontRes());
				if (fill)
					typefaces.add(Typeface.createFromAsset(context.getAssets(), "fonts/" + name));
			}
		} catch (IOException e) {
			// The listing is the only call that throws, so on failure fonts stays empty and the
			// typeface list is unchanged.
			e.printStackTrace();
		}
	}

	public List<BasicFontRes> getFontList() {
		return fonts;
	}

	public BasicFontRes getFont(int index) {
		// An index past the end gives null, but a negative one still throws.
		return index < fonts.size() ? fonts.get(index) : null;
	}
}
