package com.belronor.jnmdemo;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches an Activity passes on from dispatchTouchEvent into swipe and double-tap
 * callbacks. It only watches: the event is not changed, so the screen's views still get it.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public final static int SWIPE_LEFT = 3;
	public final static int SWIPE_RIGHT = 4;

	// shortest horizontal move that counts as a swipe, in dp
	private final static int SWIPE_MIN_DISTANCE_DP = 60;

	private final GestureDetector detector;
	private final SimpleGestureListener listener;
	private final float minDistance;

	public SimpleGestureFilter(Activity context, SimpleGestureListener sgl) {
		this.detector = new GestureDetector(context, this);
		this.listener = sgl;
		this.minDistance = SWIPE_MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
	}

	public void onTouchEvent(MotionEvent event) {
		this.detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// a mostly vertical move is a scroll, not a swipe
		if (Math.abs(dx) < minDistance || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		this.listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		this.listener.onDoubleTap();
		return true;
	}

	public static interface SimpleGestureListener {
		void onSwipe(int direction);
		void onDoubleTap();
	}
}
