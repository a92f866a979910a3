/*
 * Checks that the chosen font size is the largest at which the text fits both box limits, by
 * testing that size and one size larger.
 */
package com.BelsaVex.customComponents;

import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The text fitting that sizes the tab titles and the ad texts, measured with real fonts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GfxUtilsTest {

    /**
     * Capitals plus descenders make the measured bounds reach both above and below the baseline.
     */
    private static final String TEXT = "ASDKpqgy";

    private static boolean fits(int size, int width, int height) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        Rect bounds = new Rect();
        paint.getTextBounds(TEXT, 0, TEXT.length(), bounds);
        // Width is the advance from measureText and height is the tight bounds, so both limits
        // must hold.
        return paint.measureText(TEXT) <= width && bounds.height() <= height;
    }

    @Test
    public void theLargestSizeFitsTheNarrowerOfWidthAndHeight() {
        // The first box leaves the width as the limit, the second the height.
        int[][] boxes = { { 100, 1000 }, { 1000, 30 } };
        for (int[] box : boxes) {
            int size = GfxUtils.findMaxFontSizeToFitWidth(TEXT, box[0], box[1], new Paint());
            assertTrue(size > 1 && fits(size, box[0], box[1]) && !fits(size + 1, box[0], box[1]));
        }
    }
}
