/*
 * A FrameLayout that registers itself as its own touch listener and returns true for every event.
 * Touches that reach it are consumed there and passed on no further.
 */
package com.zenrovel.mosaic.utilities;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Objects;

/**
 * A layout that consumes every touch event it receives.
 */
public final class TouchBlockerLayout extends FrameLayout implements View.OnTouchListener {

	public TouchBlockerLayout(Context context) {
		super(Objects.requireNonNull(context));

		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
