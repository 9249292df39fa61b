/*
 * Holds four corner points in preview coordinates, draws them shifted by the padding, and lets a
 * finger drag one corner at a time. A touch down picks the nearest corner within reach. Each move
 * builds a copy with that corner moved and clamped, and the copy is kept only if g accepts it. Up
 * or cancel ends the drag. setPoints and getPoints copy every PointF, so callers never share the
 * stored objects.
 */
package com.zenrovel.mosaic.camerhandler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenrovel.mosaic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The keystone quadrilateral over the preview: four corners, keyed 0 top-left, 1 top-right,
 * 2 bottom-left, 3 bottom-right, in preview pixels. The view is the preview plus
 * polygonViewPadding on every side, so the corner handles can reach the preview's edges. A corner
 * is dragged with a finger; a move that would leave the shape concave or crossed is not taken.
 */
public final class PolygonView extends View {
    /**
     * Keys 0 to 3 as in the class comment; onDraw draws nothing unless exactly four entries are
     * present.
     */
    private final Map<Integer, PointF> points = new HashMap<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final float handleRadius;
    /**
     * Key of the corner under the finger, or -1 when no drag is active; set on down and cleared on
     * up or cancel.
     */
    private int dragged = -1;

    public PolygonView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        padding = getResources().getDimension(R.dimen.polygonViewPadding);
        float density = getResources().getDisplayMetrics().density;
        // 12 dp; nearestCorner reaches three times this, 36 dp.
        handleRadius = 12 * density;
        linePaint.setColor(Color.parseColor("#3F9BFF"));
        linePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.parseColor("#3F9BFF"));
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(3 * density);
    }

    public void setPoints(Map<Integer, PointF> pointFMap) {
        points.clear();
        for (Map.Entry<Integer, PointF> entry : pointFMap.entrySet()) {
            points.put(entry.getKey(), new PointF(entry.getValue().x, entry.getValue().y));
        }
        invalidate();
    }

    public Map<Integer, PointF> getPoints() {
        Map<Integer, PointF> copy = new HashMap<>();
        for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
            copy.put(entry.getKey(), new PointF(entry.getValue().x, entry.getValue().y));
        }
        return copy;
    }

    /**
     * Orders four points: the two highest are the top corners, each pair sorted left to right.
     */
    public Map<Integer, PointF> d(List<PointF> pointFList) {
        List<PointF> sorted = new ArrayList<>(pointFList);
        // Ascending y, so the first two are the top pair; List.sort is stable, so equal y keeps
        // input order.
        sorted.sort((a, b) -> Float.compare(a.y, b.y));
        Map<Integer, PointF> ordered = new HashMap<>();
        // Needs at least four points, since get(3) throws otherwise, and any beyond four are
        // dropped. Example: (10,5), (90,8), (100,90), (5,95) after sorting gives 0=(10,5) and
        // 1=(90,8); 100 > 5 swaps the bottom pair, so 2=(5,95) and 3=(100,90).
        boolean topSwapped = sorted.get(0).x > sorted.get(1).x;
        boolean bottomSwapped = sorted.get(2).x > sorted.get(3).x;
        ordered.put(0, sorted.get(topSwapped ? 1 : 0));
        ordered.put(1, sorted.get(topSwapped ? 0 : 1));
        ordered.put(2, sorted.get(bottomSwapped ? 3 : 2));
        ordered.put(3, sorted.get(bottomSwapped ? 2 : 3));
        return ordered;
    }

    /**
     * True for four corners that form a convex quadrilateral going top-left, top-right,
     * bottom-right, bottom-left clockwise on screen.
     */
    public boolean g(Map<Integer, PointF> pointFMap) {
        if (pointFMap.size() != 4) {
            return false;
        }
        // Keys 0, 1, 3, 2 walk the perimeter, since 2 is bottom-left and 3 is bottom-right.
        PointF[] ring = {pointFMap.get(0), pointFMap.get(1), pointFMap.get(3), pointFMap.get(2)};
        for (int i = 0; i < 4; i++) {
            PointF a = ring[i], b = ring[(i + 1) % 4], c = ring[(i + 2) % 4];
            if (a == null || b == null || c == null
                    || (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x) <= 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() != 4) {
            return;
        }
        // Perimeter order, so no diagonal is drawn.
        int[][] edges = {{0, 1}, {1, 3}, {3, 2}, {2, 0}};
        for (int[] edge : edges) {
            PointF a = points.get(edge[0]), b = points.get(edge[1]);
            canvas.drawLine(a.x + padding, a.y + padding, b.x + padding, b.y + padding, linePaint);
        }
        for (PointF p : points.values()) {
            canvas.drawCircle(p.x + padding, p.y + padding, handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves the touch into preview coordinates, matching the stored points.
        float x = event.getX() - padding, y = event.getY() - padding;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = nearestCorner(x, y);
                // Returning false when no corner is near means this view gets no further events
                // from that gesture.
                return dragged >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    Map<Integer, PointF> moved = getPoints();
                    moved.put(dragged, new PointF(
                            Math.max(0, Math.min(x, getWidth() - 2 * padding)),
                            Math.max(0, Math.min(y, getHeight() - 2 * padding))));
                    // Tested on the copy, so a rejected move leaves the corner at its last
                    // accepted spot.
                    if (g(moved)) {
                        points.put(dragged, moved.get(dragged));
                        invalidate();
                    }
                }
                return dragged >= 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The corner within reach of a finger (three handle radii), or -1. */
    private int nearestCorner(float x, float y) {
        int nearest = -1;
        // Starting best at the reach limit rejects farther corners; with <= a tie goes to the
        // later entry in map iteration order.
        float best = 3 * handleRadius;
        for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
            float distance = (float) Math.hypot(entry.getValue().x - x, entry.getValue().y - y);
            if (distance <= best) {
                best = distance;
                nearest = entry.getKey();
            }
        }
        return nearest;
    }
}
