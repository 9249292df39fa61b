// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (android-image-cropper, not served): hands its work to com.edmodo.cropper.CropImageView.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.util.AttributeSet;

public class CropImageView extends com.edmodo.cropper.CropImageView {
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** com.edmodo.cropper never zooms its image, so only "off" can be carried out. */
    public void setAutoZoomEnabled(boolean enabled) {
        if (enabled) {
            throw new UnsupportedOperationException("com.edmodo.cropper has no auto zoom");
        }
    }
}
