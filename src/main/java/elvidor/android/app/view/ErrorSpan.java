/*
 * Applies one fixed typeface to the paint both when text is measured and when it is drawn.
 */
package elvidor.android.app.view;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws a form field's error text in the app's typeface.
 */
public class ErrorSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public ErrorSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    /**
     * Measuring with the same typeface keeps the laid-out width equal to what updateDrawState
     * draws.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
