package com.BelsaVex.customComponents;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Screen measures read once by the settings screen, and text fitting for the views that size
 * their text to themselves.
 */
public class GfxUtils {

    /**
     * These stay zero until init has run.
     */
    public static int screenWidth;
    public static int screenHeight;
    /** Pixels per scaled (sp) unit: a size in pixels divided by this is a size for setTextSize. */
    public static float scale;
    public static boolean isSmallScreen;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // scaledDensity includes the user's font scale setting.
        scale = metrics.scaledDensity;
        // The mask keeps only the size bits of screenLayout.
        int screenSize = activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        isSmallScreen = screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * Returns the largest text size, in pixels, at which the text is no wider than width and its
     * glyphs no taller than height; 0 when not even size 1 fits. Sizes past twice the height are
     * not tried: text with capitals or digits is at least half its size tall. The paint's text
     * size is changed.
     */
    public static int findMaxFontSizeToFitWidth(String text, int width, int height, Paint paint) {
        Rect bounds = new Rect();
        int size = 0;
        // For height 40, sizes 1 to 80 are tried. Empty text never fails, so it returns 2 *
        // height.
        while (size < 2 * height) {
            // Tries the next size, so size is always the last size that fitted.
            paint.setTextSize(size + 1);
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Width is the advance of the whole text; height is only the glyphs' bounds.
            if (paint.measureText(text) > width || bounds.height() > height)
                break;
            size++;
        }
        return size;
    }
}
