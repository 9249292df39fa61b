/*
 * Feeds every touch on a view into a GestureDetector, whose listener sorts flings into four
 * directions. Only onSwipeDown is abstract. The other three are final and empty, so subclasses can
 * react to downward swipes only.
 */
package com.zenrovel.mosaic.utilities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * SwipeTouchListener detects swipes; only downward swipes are passed on to subclasses.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {

	public static final Companion Companion = new Companion();

	private final GestureDetector gestureDetector;

	public SwipeTouchListener(Context ctx) {
		this.gestureDetector = new GestureDetector(ctx, new SwipeTouchListener.GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.gestureDetector.onTouchEvent(event);
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	public final void onSwipeRight() {
	}

	public final void onSwipeLeft() {
	}

	public final void onSwipeUp() {
	}

	public abstract void onSwipeDown();



	public static final class Companion {
		private Companion() {
		}
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		public GestureListener() {
			super();
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();

				// The axis with the larger distance decides, and equal distances count as
				// vertical. The distance and the velocity on that axis must both exceed 100. A
				// fling with diffY 150, diffX 40 and velocityY 300 calls onSwipeDown, while diffY
				// 80 calls nothing.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > 100.0F && Math.abs(velocityX) > 100.0F) {
						if (diffX > 0.0F) {
							onSwipeRight();
						} else {
							onSwipeLeft();
						}
					}
				} else if (Math.abs(diffY) > 100.0F && Math.abs(velocityY) > 100.0F) {
					if (diffY > 0.0F) {
						onSwipeDown();
					} else {
						onSwipeUp();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

	}


}
