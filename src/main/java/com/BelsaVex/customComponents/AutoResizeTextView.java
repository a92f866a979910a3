package com.BelsaVex.customComponents;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text size is the largest at which its text fits inside its padding. Give it
 * a fixed size in layouts: a wrapping size would follow the text instead.
 */
public class AutoResizeTextView extends TextView {

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fitting needs the new size, so it runs after super has recorded it.
        fitText(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Width and height are 0 before layout, including for text set during construction, so
        // fitText skips until onSizeChanged.
        fitText(getWidth(), getHeight());
    }

    private void fitText(int w, int h) {
        int width = w - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = h - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width > 0 && height > 0) {
            // A copy, so searching for a size never changes the text size of the view's own paint.
            Paint paint = new Paint(getPaint());
            int size = GfxUtils.findMaxFontSizeToFitWidth(getText().toString(), width, height, paint);
            // The line the view lays out spans the font's ascent and descent, more than the glyphs.
            paint.setTextSize(size);
            // Never goes below 1, even if a line that tall still does not fit.
            while (size > 1 && paint.getFontMetricsInt(null) > height)
                paint.setTextSize(--size);
            // Pixels, because every size above was measured in pixels.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
