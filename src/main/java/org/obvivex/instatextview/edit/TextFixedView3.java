/*
 * Adds nothing to TextFixedView; both constructors only pass their arguments to the matching
 * TextFixedView constructors.
 */
package org.obvivex.instatextview.edit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The TextFixedView that FontListAdapter3 restyles.
 */
public class TextFixedView3 extends TextFixedView {

	public TextFixedView3(Context context) {
		super(context);
	}

	public TextFixedView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
