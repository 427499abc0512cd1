/*
 * Stand-in for MiniEqualizer's EqualizerView (es.claucookie:miniequalizerlibrary), which no
 * registry here serves: three bars that rise and fall while animateBars() runs and rest low after
 * stopBars(). Colour and timing are fixed (no custom attributes).
 */
package es.claucookie.miniequalizerlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * animateBars() starts at most one endless, linear 1.2 s animator that redraws the bars on each
 * tick. stopBars() cancels it and sets every bar back to 30% height. Detaching from the window
 * pauses a running animator, and attaching again resumes it.
 */
public class EqualizerView extends View {

    private static final int BARS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] heights = {0.3f, 0.3f, 0.3f};
    private ValueAnimator animator;

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF9800);
    }

    public void animateBars() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                for (int i = 0; i < BARS; i++) {
                    // Each bar has its own whole number of cycles per period, so the loop is seamless.
                    heights[i] = 0.2f + 0.8f * (float) Math.abs(Math.sin(Math.PI * (t * (i + 1) + i / 3.0)));
                }
                invalidate();
            }
        });
        animator.start();
    }

    public void stopBars() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        for (int i = 0; i < BARS; i++) {
            heights[i] = 0.3f;
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null) {
            animator.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.pause();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float slot = w / BARS;
        for (int i = 0; i < BARS; i++) {
            float left = getPaddingLeft() + slot * i + slot * 0.15f;
            float bottom = getPaddingTop() + h;
            canvas.drawRect(left, bottom - h * heights[i], left + slot * 0.7f, bottom, paint);
        }
    }
}
