/*
 * Fits one line of text to the view's width. A width change in onSizeChanged and any text change
 * in onTextChanged both call refitText. refitText measures the text with a copy of the view's
 * paint, starting from the size captured at construction, and steps the size down until the text
 * fits.
 */
package com.norneVio.BaiduUtils;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single-line TextView that lowers its text size from the starting size until the text fits its
 * width.
 */
public class AutoAdjustSizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 1;
    /**
     * Captured once, so each refit starts from the original size; a shorter text can grow back
     * instead of staying at the last shrunk size.
     */
    private final float mStartTextSize;

    public AutoAdjustSizeTextView(Context context) {
        super(context);
        mStartTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout getWidth() is 0, so refitText returns early and the later
        // onSizeChanged call does the fit.
        refitText(text.toString(), getWidth());
    }

    private void refitText(String text, int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return;
        }
        // Trial sizes go to a copy, so the drawing paint changes only once, through setTextSize.
        Paint paint = new Paint(getPaint());
        float size = mStartTextSize;
        paint.setTextSize(size);
        // Steps one pixel at a time: with 200px available and a 42px start, it tries 42, 41, 40
        // and so on until the measured width is at most 200, and stops at 1 even if the text still
        // overflows.
        while (size > MIN_TEXT_SIZE && paint.measureText(text) > available) {
            size--;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
