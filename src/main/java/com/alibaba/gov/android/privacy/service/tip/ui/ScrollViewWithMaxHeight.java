/*
 * Caps a ScrollView's height by rewriting the height spec before the normal measure pass. A cap of
 * zero or less leaves measuring unchanged.
 */
package com.alibaba.gov.android.privacy.service.tip.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView whose measured height never passes the maximum set.
 */
public class ScrollViewWithMaxHeight extends ScrollView {

    private int mMaxHeight;

    public ScrollViewWithMaxHeight(Context context) {
        super(context);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        // Requests a new layout so the new cap takes effect without waiting for another change.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            boolean bounded = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
            // AT_MOST lets short content stay smaller than the cap. Example: the parent gives
            // EXACTLY 800 and the cap is 500, so the result is AT_MOST 500; with an UNSPECIFIED
            // parent, whose size is ignored, the result is also AT_MOST 500.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(bounded ? Math.min(size, mMaxHeight) : mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
