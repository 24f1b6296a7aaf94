package org.obvivex.instatextview.textview;

/**
 * FontListAdapter3's name for InstaTextView: the same typeface list.
 */
public class InstaTextView3 extends InstaTextView {
}
