/*
 * Adds no behaviour to ViewPager; its only constructor is the (Context, AttributeSet) one that
 * layout inflation calls, so it is built by inflating a layout.
 */
package com.zenrovel.mosaic.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The tile details pager (vp_tile_details in fragment_tile_details_pager).
 */
public final class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
