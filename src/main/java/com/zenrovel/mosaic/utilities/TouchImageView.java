/*
 * An image view that pans and pinch-zooms its drawable through one Matrix in MATRIX scale type.
 * onMeasure fits and centers the drawable while the zoom is 1 and records the fitted size in
 * origWidth and origHeight. ZoomListener multiplies saveScale within minScale..maxScale and
 * post-scales the matrix, while handleTouch, installed as the touch listener, drags the image and
 * detects clicks. Each change goes through keepInBounds, which reads the matrix translation and
 * shifts it back inside the limits from getBoundDelta.
 */
package com.zenrovel.mosaic.utilities;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/* loaded from: classes.dex */
public final class TouchImageView extends AppCompatImageView {
    public static final Companion companion = new Companion();
    private Context context;
    /**
     * Last touch point seen while dragging; each move pans by the distance from it.
     */
    private PointF last = new PointF();
    private PointF start = new PointF();
    /**
     * Scratch buffer for the nine matrix values. keepInBounds reads indices 2 and 5, the x and y
     * translation.
     */
    public float[] m;
    private float maxScale;
    private float minScale;
    /**
     * 0 idle, 1 dragging after ACTION_DOWN, 2 zooming from onScaleBegin. Only mode 1 pans on
     * ACTION_MOVE.
     */
    private int mode;
    /**
     * Size of the drawable as fitted at zoom 1. Multiplied by saveScale, it gives the current
     * on-screen image size used by every bounds check.
     */
    private float origHeight;
    private float origWidth;
    /**
     * Last nonzero size for which onMeasure ran its fit step.
     */
    private int oldMeasuredHeight;
    private int oldMeasuredWidth;
    private ScaleGestureDetector scaleDetector;
    /**
     * Total zoom relative to the fitted image, kept by ZoomListener between minScale and maxScale
     * (1 and 3 by default).
     */
    private float saveScale;
    private Matrix touchImageViewMatrix;
    /**
     * Measured view size from the latest onMeasure, used as the limits for panning and zoom
     * checks.
     */
    private int viewHeight;
    private int viewWidth;

    /* loaded from: classes.dex */
    public static final class Companion {
        private Companion() {
        }
    }

    /* loaded from: classes.dex */
    private final class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public ZoomListener() {
        }

        @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float saveScale = TouchImageView.this.getSaveScale();
            TouchImageView.this.setSaveScale(TouchImageView.this.getSaveScale() * scaleFactor);
            float f10 = scaleFactor;
            // Clamp the total scale and reduce this step's factor to match
            if (TouchImageView.this.getSaveScale() > TouchImageView.this.getMaxScale()) {
                TouchImageView.this.setSaveScale(TouchImageView.this.getMaxScale());
                f10 = TouchImageView.this.getMaxScale() / saveScale;
            } else if (TouchImageView.this.getSaveScale() < TouchImageView.this.getMinScale()) {
                TouchImageView.this.setSaveScale(TouchImageView.this.getMinScale());
                f10 = TouchImageView.this.getMinScale() / saveScale;
            }
            // Only when the zoomed image is larger than the view on both axes does it scale around
            // the fingers. Otherwise it scales around the view center, so an image that still fits
            // stays centered.
            if (!(TouchImageView.this.getOrigWidth() * TouchImageView.this.getSaveScale() <= TouchImageView.this.getViewWidth()) && !(TouchImageView.this.getOrigHeight() * TouchImageView.this.getSaveScale() <= TouchImageView.this.getViewHeight())) {
                Matrix touchImageViewMatrix = TouchImageView.this.getTouchImageViewMatrix();
                touchImageViewMatrix.postScale(f10, f10, detector.getFocusX(), detector.getFocusY());
            } else {
                Matrix touchImageViewMatrix2 = TouchImageView.this.getTouchImageViewMatrix();
                touchImageViewMatrix2.postScale(f10, f10, TouchImageView.this.getViewWidth() / 2, TouchImageView.this.getViewHeight() / 2);
            }
            TouchImageView.this.keepInBounds();
            return true;
        }

        @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Switching to mode 2 stops ACTION_MOVE from panning while the pinch runs.
            TouchImageView.this.setMode(2);
            return true;
        }
    }

    public TouchImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.minScale = 1.0f;
        this.maxScale = 3.0f;
        this.saveScale = 1.0f;
        init(context);
    }

    private final void init(Context context) {
        super.setClickable(true);
        this.context = context;
        this.scaleDetector = new ScaleGestureDetector(context, new ZoomListener());
        this.touchImageViewMatrix = new Matrix();
        setM(new float[9]);
        setImageMatrix(this.touchImageViewMatrix);
        // MATRIX scale type makes ImageView draw through the image matrix set above, which every
        // gesture edits.
        setScaleType(ImageView.ScaleType.MATRIX);
        // The listener consumes every event, so the view's default touch handling never runs, and
        // clicks come from handleTouch calling performClick.
        setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                return TouchImageView.handleTouch(TouchImageView.this, view, motionEvent);
            }
        });
    }

    private static final boolean handleTouch(TouchImageView imageView, View view, MotionEvent motionEvent) {
        ScaleGestureDetector scaleGestureDetector = imageView.scaleDetector;
        // The detector sees every event first, so pinches are tracked alongside the drag logic.
        scaleGestureDetector.onTouchEvent(motionEvent);
        PointF pointF = new PointF(motionEvent.getX(), motionEvent.getY());
        int action = motionEvent.getAction();
        // Action codes: 0 down, 1 up, 2 move, 6 pointer up. Pointer up sets mode 0, so the
        // remaining finger does not pan until a new down.
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    if (action == 6) {
                        imageView.mode = 0;
                    }
                } else if (imageView.mode == 1) {
                    float f10 = pointF.x - imageView.last.x;
                    float f11 = pointF.y - imageView.last.y;
                    // Each axis pans only when the zoomed image is wider or taller than the view.
                    // With origWidth 1080 at saveScale 1 in a 1080 px wide view, horizontal
                    // movement is dropped.
                    float fitDelta = imageView.getFitDelta(f10, imageView.viewWidth, imageView.origWidth * imageView.saveScale);
                    float fitDelta2 = imageView.getFitDelta(f11, imageView.viewHeight, imageView.origHeight * imageView.saveScale);
                    Matrix matrix = imageView.touchImageViewMatrix;
                    matrix.postTranslate(fitDelta, fitDelta2);
                    imageView.keepInBounds();
                    imageView.last.set(pointF.x, pointF.y);
                }
            } else {
                imageView.mode = 0;
                // Example: start (50, 50) and release (52, 51) differ by 2 and 1, both under 3, so
                // the release clicks.
                int abs = (int) Math.abs(pointF.x - imageView.start.x);
                int abs2 = (int) Math.abs(pointF.y - imageView.start.y);
                // A release close to where the touch started counts as a click
                if (abs < 3 && abs2 < 3) {
                    imageView.performClick();
                }
            }
        } else {
            imageView.last.set(pointF);
            imageView.start.set(imageView.last);
            imageView.mode = 1;
        }
        // The matrix is reapplied on every event, even when nothing changed, and the event is
        // always consumed.
        imageView.setImageMatrix(imageView.touchImageViewMatrix);
        imageView.invalidate();
        return true;
    }

    public final void keepInBounds() {
        Matrix matrix = this.touchImageViewMatrix;
        matrix.getValues(getM());
        float f10 = getM()[2];
        float f11 = getM()[5];
        float boundDelta = getBoundDelta(f10, this.viewWidth, this.origWidth * this.saveScale);
        float boundDelta2 = getBoundDelta(f11, this.viewHeight, this.origHeight * this.saveScale);
        // The extra translate is skipped when both axes are already within their limits.
        if (boundDelta == 0.0f) {
            if (boundDelta2 == 0.0f) {
                return;
            }
        }
        Matrix matrix2 = this.touchImageViewMatrix;
        matrix2.postTranslate(boundDelta, boundDelta2);
    }

    /**
     * Returns the shift that moves translation f10 into the allowed range for content size f12 in
     * view size f11. The range is 0 to f11 - f12 when the content fits, and f11 - f12 to 0
     * otherwise. Example: a 1000 px view with 1500 px content allows -500..0, so translation 100
     * gives -100 and -600 gives 100.
     */
    public final float getBoundDelta(float f10, float f11, float f12) {
        float f13;
        float f14;
        if (f12 <= f11) {
            f14 = 0.0f;
            f13 = f11 - f12;
        } else {
            f13 = 0.0f;
            f14 = f11 - f12;
        }
        if (f10 < f14) {
            return (-f10) + f14;
        }
        if (f10 > f13) {
            return (-f10) + f13;
        }
        return 0.0f;
    }

    /**
     * Passes the drag delta through only when content size f11 exceeds view size f10; otherwise it
     * returns 0, so content that fits cannot be dragged.
     */
    public final float getFitDelta(float delta, float f10, float f11) {
        if (f11 > f10) {
            return delta;
        }
        return 0.0f;
    }

    public final PointF getLast() {
        return this.last;
    }

    public final float[] getM() {
        return this.m;
    }

    public final ScaleGestureDetector getMScaleDetector() {
        return this.scaleDetector;
    }

    public final float getMaxScale() {
        return this.maxScale;
    }

    public final float getMinScale() {
        return this.minScale;
    }

    public final int getMode() {
        return this.mode;
    }

    public final int getOldMeasuredHeight() {
        return this.oldMeasuredHeight;
    }

    public final int getOldMeasuredWidth() {
        return this.oldMeasuredWidth;
    }

    protected final float getOrigHeight() {
        return this.origHeight;
    }

    protected final float getOrigWidth() {
        return this.origWidth;
    }

    public final float getSaveScale() {
        return this.saveScale;
    }

    public final PointF getStart() {
        return this.start;
    }

    public final Matrix getTouchImageViewMatrix() {
        return this.touchImageViewMatrix;
    }

    public final Context getTouchImageViewcontext() {
        return this.context;
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    public final int getViewWidth() {
        return this.viewWidth;
    }

    @Override
    protected void onMeasure(int i10, int i11) {
        super.onMeasure(i10, i11);
        this.viewWidth = View.MeasureSpec.getSize(i10);
        int size2 = View.MeasureSpec.getSize(i11);
        this.viewHeight = size2;
        int oldHeight = this.oldMeasuredHeight;
        int size = this.viewWidth;
        // A zero width or height skips all fitting and bounds work.
        if ((oldHeight != size || oldHeight != size2) && size != 0 && size2 != 0) {
            this.oldMeasuredHeight = size2;
            this.oldMeasuredWidth = size;
            // The fit runs only at zoom 1, so a re-measure while zoomed keeps the user's zoom and
            // only re-clamps the position through keepInBounds.
            if (this.saveScale == 1.0f) {
                Drawable drawable = getDrawable();
                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                    // Without a drawable, or with a zero intrinsic size, there is nothing to fit,
                    // and keepInBounds is skipped too.
                    return;
                }
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                AppLog.debug("bmSize", "bmWidth: " + intrinsicWidth + " bmHeight : " + intrinsicHeight);
                float f10 = (float) intrinsicWidth;
                float f11 = (float) intrinsicHeight;
                // Fit the image inside the view and center it
                float min2 = Math.min(((float) this.viewWidth) / f10, ((float) this.viewHeight) / f11);
                Matrix matrix = this.touchImageViewMatrix;
                matrix.setScale(min2, min2);
                float f12 = this.viewHeight - (f11 * min2);
                float f13 = this.viewWidth - (min2 * f10);
                float f14 = 2;
                float f15 = f12 / f14;
                float f16 = f13 / f14;
                Matrix matrix2 = this.touchImageViewMatrix;
                matrix2.postTranslate(f16, f15);
                // Example: a 1080 x 1920 view and a 2000 x 1000 drawable give scale min(0.54,
                // 1.92) = 0.54, an image of 1080 x 540 and offsets 0 and 690, so origWidth is 1080
                // and origHeight is 540.
                this.origWidth = this.viewWidth - (f16 * f14);
                this.origHeight = this.viewHeight - (f14 * f15);
                setImageMatrix(this.touchImageViewMatrix);
            }
            keepInBounds();
        }
    }

    public final void setLast(PointF pointF) {
        this.last = pointF;
    }

    public final void setM(float[] fArr) {
        this.m = fArr;
    }

    public final void setMScaleDetector(ScaleGestureDetector scaleGestureDetector) {
        this.scaleDetector = scaleGestureDetector;
    }

    public final void setMaxScale(float f10) {
        this.maxScale = f10;
    }

    /**
     * Writes the same field as setMaxScale.
     */
    public final void setMaxZoom(float f10) {
        this.maxScale = f10;
    }

    public final void setMinScale(float f10) {
        this.minScale = f10;
    }

    public final void setMode(int i10) {
        this.mode = i10;
    }

    public final void setOldMeasuredHeight(int i10) {
        this.oldMeasuredHeight = i10;
    }

    public final void setOldMeasuredWidth(int i10) {
        this.oldMeasuredWidth = i10;
    }

    protected final void setOrigHeight(float f10) {
        this.origHeight = f10;
    }

    protected final void setOrigWidth(float f10) {
        this.origWidth = f10;
    }

    public final void setSaveScale(float f10) {
        this.saveScale = f10;
    }

    public final void setStart(PointF pointF) {
        this.start = pointF;
    }

    public final void setTouchImageViewMatrix(Matrix matrix) {
        this.touchImageViewMatrix = matrix;
    }

    public final void setTouchImageViewcontext(Context context) {
        this.context = context;
    }

    public final void setViewHeight(int i10) {
        this.viewHeight = i10;
    }

    public final void setViewWidth(int i10) {
        this.viewWidth = i10;
    }
}
