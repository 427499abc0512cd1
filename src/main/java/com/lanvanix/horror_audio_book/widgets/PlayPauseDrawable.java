/*
 * Draws either a pause sign or a play triangle and animates between them. Each shape is two
 * quadrilaterals of four points in a unit box. playFraction 0 is pause and 1 is play, and draw
 * interpolates every point between the two tables and fills the result in a square centred in the
 * bounds. transformTo cancels any running animation, then either jumps to the target or runs a 200
 * ms ValueAnimator from the current fraction.
 */
package com.lanvanix.horror_audio_book.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Two pause bars that morph into the two halves of a play triangle (and back).
 */
public class PlayPauseDrawable extends Drawable {

    // Four corners (x, y) per shape in a unit box: the left and right pause bars...
    private static final float[] PAUSE = {
            0.2f, 0.15f, 0.4f, 0.15f, 0.4f, 0.85f, 0.2f, 0.85f,
            0.6f, 0.15f, 0.8f, 0.15f, 0.8f, 0.85f, 0.6f, 0.85f};
    // ...and the left and right halves of the play triangle.
    private static final float[] PLAY = {
            0.25f, 0.15f, 0.55f, 0.325f, 0.55f, 0.675f, 0.25f, 0.85f,
            0.55f, 0.325f, 0.85f, 0.5f, 0.85f, 0.5f, 0.55f, 0.675f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Starts at 1, so a new drawable shows play until told otherwise.
     */
    private float playFraction = 1f;
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void transformToPlay(boolean animate) {
        transformTo(1f, animate);
    }

    public void transformToPause(boolean animate) {
        transformTo(0f, animate);
    }

    private void transformTo(float target, boolean animate) {
        if (animator != null) {
            // Cancelling first stops an older animation from writing its values after the new
            // target is set.
            animator.cancel();
        }
        if (!animate) {
            setPlayFraction(target);
            return;
        }
        // Starting from the current fraction lets a reversal partway through continue from the
        // current shape without a jump.
        animator = ValueAnimator.ofFloat(playFraction, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPlayFraction((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setPlayFraction(float fraction) {
        playFraction = fraction;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The shape uses a centred square of the shorter side; bounds of 100x60 give a 60 square
        // with left at 20.
        float size = Math.min(b.width(), b.height());
        float left = b.exactCenterX() - size / 2;
        float top = b.exactCenterY() - size / 2;
        path.reset();
        for (int i = 0; i < PAUSE.length; i += 2) {
            // At fraction 0.5 the first point's x is 0.225, halfway between pause's 0.2 and play's
            // 0.25.
            float x = left + size * (PAUSE[i] + (PLAY[i] - PAUSE[i]) * playFraction);
            float y = top + size * (PAUSE[i + 1] + (PLAY[i + 1] - PAUSE[i + 1]) * playFraction);
            // Every 8 floats form one quad: i of 0 and 8 starts a new subpath, and i of 6 and 14
            // closes it after its fourth point.
            if (i % 8 == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            if (i % 8 == 6) {
                path.close();
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the shape leaves most of its bounds transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
