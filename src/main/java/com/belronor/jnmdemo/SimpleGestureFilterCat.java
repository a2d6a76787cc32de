package com.belronor.jnmdemo;

import android.app.Activity;

/**
 * The gesture filter of the screens whose content is an EditText (edit_screen, start_screen1).
 * It is SimpleGestureFilter as is: that filter only watches the events, so typing, selecting and
 * scrolling in the text field keep working, and a mostly vertical move never counts as a swipe.
 * SimpleGestureFilterCat.SimpleGestureListener is the inherited SimpleGestureListener.
 */
public class SimpleGestureFilterCat extends SimpleGestureFilter {

	public SimpleGestureFilterCat(Activity context, SimpleGestureListener sgl) {
		super(context, sgl);
	}
}
