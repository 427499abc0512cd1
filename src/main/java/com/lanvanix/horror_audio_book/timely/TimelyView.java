/*
 * Draws a single digit 0–9 as one stroked path and morphs it between two digits. animate records
 * the start and end digits, resets the morph fraction to 0 and returns an ObjectAnimator that
 * drives setRatio through the "ratio" property. Each setRatio call invalidates the view, and
 * onDraw moves every point of the start digit's shape toward the end digit's by that fraction. The
 * one-argument animate starts from the previous end digit, so successive calls chain from digit to
 * digit.
 */
package com.lanvanix.horror_audio_book.timely;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.security.InvalidParameterException;

/**
 * Draws one digit as a stroked polyline; animate() morphs the polyline of one digit into another's.
 */
public class TimelyView extends View {

    // Each digit is seven points (x, y) in a unit box, y downwards; short shapes repeat their end.
    private static final float[][] DIGITS = {
            {0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0},
            {0.25f, 0.2f, 0.5f, 0, 0.5f, 1, 0.5f, 1, 0.5f, 1, 0.5f, 1, 0.5f, 1},
            {0, 0, 1, 0, 1, 0.5f, 0, 0.5f, 0, 1, 1, 1, 1, 1},
            {0, 0, 1, 0, 1, 0.5f, 0.2f, 0.5f, 1, 0.5f, 1, 1, 0, 1},
            {0, 0, 0, 0.5f, 1, 0.5f, 1, 0, 1, 1, 1, 1, 1, 1},
            {1, 0, 0, 0, 0, 0.5f, 1, 0.5f, 1, 1, 0, 1, 0, 1},
            {1, 0, 0, 0, 0, 1, 1, 1, 1, 0.5f, 0, 0.5f, 0, 0.5f},
            {0, 0, 1, 0, 0.4f, 1, 0.4f, 1, 0.4f, 1, 0.4f, 1, 0.4f, 1},
            {0, 0.5f, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0.5f, 1, 0.5f},
            {1, 0.5f, 0, 0.5f, 0, 0, 1, 0, 1, 1, 0, 1, 0, 1}
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * from and to index DIGITS; animate checks 0–9 before assigning them, so onDraw never indexes
     * out of range.
     */
    private int from = 0;
    private int to = 0;
    /**
     * Starts at 1 with from and to both 0, so a fresh view draws a settled zero.
     */
    private float ratio = 1f;

    public TimelyView(Context context) {
        this(context, null);
    }

    public TimelyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public ObjectAnimator animate(int start, int end) {
        if (start < 0 || start > 9 || end < 0 || end > 9) {
            throw new InvalidParameterException("digit out of 0-9: " + start + ", " + end);
        }
        from = start;
        to = end;
        // Resetting to 0 before the animator is created means the next frame shows the start
        // digit, even if the returned animator is never started.
        setRatio(0f);
        // The property name "ratio" makes the animator call setRatio by reflection, so renaming
        // setRatio breaks the animation.
        return ObjectAnimator.ofFloat(this, "ratio", 0f, 1f);
    }

    public ObjectAnimator animate(int end) {
        return animate(to, end);
    }

    /** Morph fraction from the start digit (0) to the end digit (1); used by the animator. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, at least 2 px; a 120x200 view gets 12. The
        // stroke is inset on every side so the round caps stay inside the padding.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + stroke;
        float top = getPaddingTop() + stroke;
        float w = getWidth() - getPaddingRight() - stroke - left;
        float h = getHeight() - getPaddingBottom() - stroke - top;
        float[] a = DIGITS[from];
        float[] b = DIGITS[to];
        path.reset();
        for (int i = 0; i < a.length; i += 2) {
            // Linear interpolation per coordinate: at ratio 0.5 from digit 1 to digit 7, the first
            // x goes from 0.25 halfway to 0, giving 0.125 of the box width.
            float x = left + w * (a[i] + (b[i] - a[i]) * ratio);
            float y = top + h * (a[i + 1] + (b[i + 1] - a[i + 1]) * ratio);
            // Every digit has seven points, so the path has six segments; repeated end points only
            // add zero-length segments.
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
