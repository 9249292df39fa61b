/*
 * Adds square measuring and item tap detection to the pinch-to-resize grid. onTouchEvent records
 * the down and up points. A release within 10 px of the press counts as a tap on the child under
 * it, and that child and its adapter position go to the ItemClickListener. Other single-pointer
 * events go on to ScalableRecyclerView, and multi-pointer events go to its scale detector.
 * onInterceptTouchEvent decides when the grid takes events away from its children.
 */
package com.zenrovel.mosaic.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.listeners.ItemClickListener;

/* loaded from: classes.dex */
public final class SquareScalableRecyclerView extends ScalableRecyclerView {
    /**
     * Set through setmClickListener. If it is unset when a tap lands on an item, the call throws,
     * and the catch logs it and returns false.
     */
    private ItemClickListener clickListener;
    private float downX;
    private float downY;
    private float upX;
    private float upY;

    public SquareScalableRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private final boolean isStationaryTap(float f10, float f11, float f12, float f13) {
        float abs = Math.abs(f10 - f11);
        // Both axes must move 10 px or less. Down (100, 200) and up (108, 195) differ by 8 and 5,
        // so this is a tap.
        return !(Math.abs(f12 - f13) > 10.0f) && !(abs > 10.0f);
    }

    public final ItemClickListener getmClickListener() {
        return this.clickListener;
    }

    @Override // androidx.recyclerview.widget.RecyclerView, android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent e10) {
        AppLog.debug("SquareScalableRecycleView", "onInterceptTouchEvent:getChildCount()" + getChildCount());
        GridLayoutManager gridLayoutManager = (GridLayoutManager) getLayoutManager();
        int childCount = getChildCount();
        boolean z10 = false;
        // With no children attached, the grid never intercepts, so children receive every event.
        if (childCount == 0) {
            return false;
        }
        if (gridLayoutManager.getSpanCount() > 0) {
            // Rows are rounded up: 7 children with getSpanCount() = 3 give 2 rows, plus 1 for the remainder,
            // so 3.
            int i10 = getChildCount() / gridLayoutManager.getSpanCount();
            if (getChildCount() % gridLayoutManager.getSpanCount() > 0) {
                i10++;
            }
            AppLog.debug("SquareScalableRecycleView", "onInterceptTouchEvent:getChildCount()=" + getChildCount() + ": gridLayoutManager.getSpanCount()" + gridLayoutManager.getSpanCount() + " :Rows=" + i10);
            // Intercepts when there are more rows than getSpanCount() returns.
            if (i10 > gridLayoutManager.getSpanCount()) {
                return true;
            }
        }
        // Example: 9 children in 3 columns give 3 rows, which is not above 3, so only an event
        // with exactly two pointers is intercepted here.
        return e10.getPointerCount() == 2 ? true : z10;
    }

    @Override // androidx.recyclerview.widget.RecyclerView, android.view.View
    protected void onMeasure(int i10, int i11) {
        // The width spec is used for the height too, matching SquareRelativeLayout's square
        // measuring.
        super.onMeasure(i10, i10);
    }

    @Override // com.zenrovel.mosaic.utilities.ScalableRecyclerView, androidx.recyclerview.widget.RecyclerView, android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        boolean z10;
        try {
            z10 = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getPointerCount() < 2) {
                if (event.getActionMasked() == 0) {
                    this.downX = event.getX();
                    this.downY = event.getY();
                    // The down event still reaches the parent handler so a later drag can scroll,
                    // and true keeps the following events coming here.
                    super.onTouchEvent(event);
                    return true;
                }
                // The up point is stored only on ACTION_UP, and the tap test runs only for
                // ACTION_UP.
                if (event.getActionMasked() == 1) {
                    this.upX = event.getX();
                    this.upY = event.getY();
                }
                if (event.getActionMasked() == 1 && isStationaryTap(this.downX, this.upX, this.downY, this.upY)) {
                    // When findChildViewUnder returns a view, it goes to clickListener along with getChildAdapterPosition's result, and
                    // the event is not passed on for scrolling.
                    View view = findChildViewUnder(event.getX(), event.getY());
                    if (view != null) {
                        ItemClickListener itemClickListener = this.clickListener;
                        itemClickListener.onItemClick(view, getChildAdapterPosition(view));
                        return true;
                    }
                }
                // super is ScalableRecyclerView.onTouchEvent, which repeats the pointer check and
                // passes single-pointer events to RecyclerView. Its result is ignored, and true is
                // returned.
                super.onTouchEvent(event);
            } else {
                getMScaleDetector().onTouchEvent(event);
            }
        } catch (Exception e10) {
            AppLog appLog = AppLog.INSTANCE;
            String message = e10.getMessage();
            appLog.error("ScalableRecycleView", "Exception in onTouchEvent():" + message);
            z10 = false;
        }
        return z10;
    }

    public final void setmClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
