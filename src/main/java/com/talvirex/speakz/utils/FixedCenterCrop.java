/*
 * Sizes the view to its drawable's aspect ratio: the larger of the offered width and height is
 * kept and the other is scaled and rounded up, ignoring the measure spec modes. With 300 wide, 200
 * high and a 400 by 300 image, height becomes ceil(300 × 300 / 400) = 225. With no drawable,
 * normal ImageView measuring applies.
 */
package com.talvirex.speakz.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FixedCenterCrop extends ImageView {

    public FixedCenterCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            if(widthSize >= heightSize) {
                heightSize = (int) Math.ceil((float) widthSize * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            } else {
                widthSize = (int) Math.ceil((float) heightSize * (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight());
            }
            setMeasuredDimension(widthSize, heightSize);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
