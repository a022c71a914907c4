/*
 * Tests AutoAdjustSizeTextView on a 200px-wide single-line view. Native graphics mode gives real
 * font measurement, so measureText reflects the actual text width.
 */
package com.norneVio.BaiduUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoAdjustSizeTextViewTest {

    private static AutoAdjustSizeTextView laidOut(String text) {
        AutoAdjustSizeTextView view = new AutoAdjustSizeTextView(RuntimeEnvironment.getApplication());
        view.setSingleLine();
        view.setText(text);
        // Measuring at exactly 200px and laying out changes the width from 0 to 200, the first
        // point where refitText has room to work.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 200, view.getMeasuredHeight());
        return view;
    }

    @Test
    public void longTextShrinksUntilItFitsAndShortTextKeepsItsSize() {
        // A fresh view gives the starting size to compare against.
        float startSize = new AutoAdjustSizeTextView(RuntimeEnvironment.getApplication()).getTextSize();
        String text = "a description far too long for a view two hundred pixels wide";
        AutoAdjustSizeTextView longText = laidOut(text);
        assertTrue(longText.getTextSize() < startSize);
        assertTrue(longText.getPaint().measureText(text) <= 200);

        // Short text fits at the start size, so the loop never steps down and the size stays
        // exactly equal.
        assertEquals(startSize, laidOut("short").getTextSize(), 0);
    }
}
