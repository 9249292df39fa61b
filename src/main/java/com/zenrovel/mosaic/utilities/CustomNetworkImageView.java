/*
 * A Volley NetworkImageView whose setImageBitmap passes each incoming bitmap through
 * AppUtils.INSTANCE.getRoundedBitmap with the argument 5 and shows the result, while drawing is
 * left to the parent.
 */
package com.zenrovel.mosaic.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/* loaded from: classes.dex */
public final class CustomNetworkImageView extends NetworkImageView {
    public CustomNetworkImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(AppUtils.INSTANCE.getRoundedBitmap(bitmap, 5));
    }
}
