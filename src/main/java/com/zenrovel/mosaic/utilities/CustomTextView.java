/*
 * An AppCompatTextView whose constructor calls initView, which has an empty body, and whose onDraw
 * only defers to the parent, so it draws like a plain text view.
 */
package com.zenrovel.mosaic.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/* loaded from: classes.dex */
public final class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public final void initView() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
