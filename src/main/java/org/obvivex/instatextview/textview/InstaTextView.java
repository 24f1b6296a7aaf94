package org.obvivex.instatextview.textview;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class InstaTextView {
	/**
	 * Static, so it is one list for the whole process, and nothing here ever clears it.
	 */
	private static final List<Typeface> tfList = new ArrayList<Typeface>();

	/**
	 * The typefaces the font pickers show, shared by all of them; the font managers fill it and
	 * downloads add to it.
	 */
	public static List<Typeface> getTfList() {
		return tfList;
	}
}
