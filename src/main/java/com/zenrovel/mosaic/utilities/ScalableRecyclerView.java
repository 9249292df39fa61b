/*
 * A RecyclerView that turns a two-finger pinch into a grid column count. onTouchEvent sends
 * single-pointer events to normal RecyclerView handling and multi-pointer events to the
 * ScaleGestureDetector. The detector's onScale callback multiplies scaleFactor and sets the span
 * count on the GridLayoutManager. A layout manager of any other type makes the cast throw, and the
 * catch logs it.
 */
package com.zenrovel.mosaic.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/* loaded from: classes.dex */
public class ScalableRecyclerView extends RecyclerView implements ScaleGestureDetector.OnScaleGestureListener {
    public static final Companion companion = new Companion();
    private ScaleGestureDetector scaleDetector;
    /**
     * Running product of every pinch step since construction, starting at 1.0. It is never clamped
     * or reset here.
     */
    private float scaleFactor;

    /* loaded from: classes.dex */
    public static final class Companion {
        private Companion() {
        }
    }

    public ScalableRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.scaleFactor = 1.0f;
        this.scaleDetector = new ScaleGestureDetector(getContext(), this);
    }

    public final ScaleGestureDetector getMScaleDetector() {
        return this.scaleDetector;
    }

    public final float getMScaleFactor() {
        return this.scaleFactor;
    }

    public final ScaleGestureDetector getmScaleDetector() {
        return this.scaleDetector;
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public boolean onScale(ScaleGestureDetector detector) {
        int i10;
        try {
            this.scaleFactor *= detector.getScaleFactor();
            GridLayoutManager gridLayoutManager = (GridLayoutManager) getLayoutManager();
            double d10 = this.scaleFactor;
            // Zooming in shows fewer columns, zooming out shows more
            if (d10 > 1.1d) {
                i10 = 2;
            } else {
                i10 = d10 < 0.5d ? 4 : 3;
            }
            // The animation request comes before setSpanCount, so the next layout pass animates
            // items into the new columns.
            gridLayoutManager.requestSimpleAnimationsInNextLayout();
            gridLayoutManager.setSpanCount(i10);
            gridLayoutManager.requestLayout();
            return true;
        } catch (Exception e10) {
            AppLog appLog = AppLog.INSTANCE;
            String message = e10.getMessage();
            appLog.error("ScalableRecycleView", "Exception in onScale():" + message);
            return true;
        }
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector keep delivering onScale for this gesture.
        return true;
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override // androidx.recyclerview.widget.RecyclerView, android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        boolean z10;
        try {
            z10 = true;
            // Stops ancestors such as a scrolling parent from taking the gesture, before the
            // pointer count decides where the event goes.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getPointerCount() < 2) {
                z10 = super.onTouchEvent(event);
            } else {
                // Multi-pointer events report true whatever the detector returns; only a caught
                // exception reports false.
                this.scaleDetector.onTouchEvent(event);
            }
        } catch (Exception e10) {
            AppLog appLog = AppLog.INSTANCE;
            String message = e10.getMessage();
            appLog.error("ScalableRecycleView", "Exception in onTouchEvent():" + message);
            z10 = false;
        }
        return z10;
    }

    public final void setMScaleDetector(ScaleGestureDetector scaleGestureDetector) {
        this.scaleDetector = scaleGestureDetector;
    }

    public final void setMScaleFactor(float f10) {
        this.scaleFactor = f10;
    }

    public final void setmScaleDetector(ScaleGestureDetector mScaleDetector) {
        this.scaleDetector = mScaleDetector;
    }
}
