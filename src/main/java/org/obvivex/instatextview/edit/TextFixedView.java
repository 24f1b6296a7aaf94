/*
 * A TextView that also carries a TextDrawer holding a typeface index. Applying a typeface and
 * recording its index are separate steps, so callers must do both to keep them matched.
 */
package org.obvivex.instatextview.edit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text that a font picker restyles.
 */
public class TextFixedView extends TextView {
	private final TextDrawer textDrawer = new TextDrawer();

	public TextFixedView(Context context) {
		super(context);
	}

	public TextFixedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only sets the typeface; the index in getTextDrawer() is left unchanged.
	 */
	public void setTextTypeface(Typeface typeface) {
		setTypeface(typeface);
	}

	public TextDrawer getTextDrawer() {
		return textDrawer;
	}
}
