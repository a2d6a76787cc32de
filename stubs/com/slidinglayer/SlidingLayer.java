// Replacement for com.slidinglayer.SlidingLayer (an outside sliding-panel library). Own small code
// written from the app's callers: a FrameLayout that shows its children when opened and hides them
// when closed. It starts closed.
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

	private boolean opened = false;

	public SlidingLayer(Context context) {
		super(context);
	}

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showChildren();
	}

	// There is no dragging here, so turning sliding on or off changes nothing.
	public void setSlidingEnabled(boolean enabled) {
	}

	public void openLayer(boolean smoothAnim) {
		opened = true;
		showChildren();
	}

	public void closeLayer(boolean smoothAnim) {
		opened = false;
		showChildren();
	}

	public boolean isOpened() {
		return opened;
	}

	private void showChildren() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(opened ? View.VISIBLE : View.GONE);
		}
	}
}
