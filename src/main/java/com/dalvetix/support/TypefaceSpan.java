package com.dalvetix.support;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text in one of the fonts bundled in assets/fonts, e.g. for action bar titles.
 */
public class TypefaceSpan extends MetricAffectingSpan
{
    private final Typeface typeface;

    public TypefaceSpan(Context context, String fontFile)
    {
        // The font is loaded from assets/fonts/ once per span, when the span is built.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile);
    }

    @Override
    public void updateMeasureState(TextPaint p)
    {
        // Measuring and drawing use the same typeface, so the laid-out width matches the drawn
        // text.
        p.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint tp)
    {
        tp.setTypeface(typeface);
    }
}
