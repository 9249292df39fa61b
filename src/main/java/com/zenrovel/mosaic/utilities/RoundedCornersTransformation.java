/*
 * A Picasso Transformation that redraws a bitmap as a rounded rectangle. It draws on a new
 * transparent ARGB_8888 bitmap of the same size, filled through a clamped BitmapShader of the
 * source.
 */
package com.zenrovel.mosaic.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

import java.util.Objects;

/**
 * Rounds the corners of a bitmap.
 */
public final class RoundedCornersTransformation implements Transformation {

	private final int radiusPx;
	private final int padding;

	public RoundedCornersTransformation(int radiusPx, int padding) {
		this.radiusPx = radiusPx;
		this.padding = padding;
	}

    @Override
    public String key() {
        return "rounded";
    }


    @Override
    public Bitmap transform(Bitmap source) {
        // The corner radius is 5% of the width, rounded down: a 200 px wide image gets 10 px
        // corners.
        int i = (source.getWidth() * 5) / 100;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap createBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // padding insets every edge of the rectangle, leaving that many transparent pixels around
        // the image.
        new Canvas(createBitmap).drawRoundRect(new RectF(this.padding, this.padding, source.getWidth() - this.padding, source.getHeight() - this.padding), i, i, paint);
        // Picasso expects a transformation to recycle its source when it returns a different
        // bitmap; the isRecycled check avoids recycling it twice.
        if (!Objects.equals(source, createBitmap) && !source.isRecycled()) {
            source.recycle();
        }
        return createBitmap;
    }

}
