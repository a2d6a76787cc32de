// Stand-in for com.google.ads.AdView (an ad service). Plain empty view: it loads and shows no ads.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Nothing is loading, so there is nothing to stop.
	public void stopLoading() {
	}
}
