/*
 * Shows progress out of max as a clockwise arc from twelve o'clock with a thumb at its end, and
 * lets the user drag that thumb around the ring. A touch is turned into an angle and the angle
 * into progress. setProgress clamps to 0..max and notifies the listener only when the value
 * changes. A drag starts only on an ACTION_DOWN near the ring, follows ACTION_MOVE while tracking
 * is set, and ends on ACTION_UP or ACTION_CANCEL, with start and stop callbacks around it.
 */
package com.lanvanix.horror_audio_book.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar bent into a circle: the arc runs clockwise from the top and the thumb at its end can
 * be dragged around the ring.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * 8 dp from the display density. It insets the ring so the thumb fits inside the padding and
     * sets the width of the touch band.
     */
    private final float thumbRadius;
    private int max = 100;
    private int progress;
    /**
     * True only between an accepted ACTION_DOWN and the next ACTION_UP or ACTION_CANCEL.
     */
    private boolean tracking;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFF9800);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Lowering max clamps progress by assigning the field directly, so the listener is not called.
     */
    public void setMax(int max) {
        this.max = max;
        if (progress > max) {
            progress = max;
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Calls from code are reported with fromUser false; only touch passes true.
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        // Clamping first means out-of-range input, such as 150 with max 100, stores 100. An
        // unchanged value returns before invalidate or the callback.
        value = Math.max(0, Math.min(max, value));
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    private float radius() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Inset by the thumb radius so the thumb stays inside the padded area at any angle.
        return Math.min(w, h) / 2 - thumbRadius;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float cx = centerX();
        float cy = centerY();
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, trackPaint);
        // Progress 25 of 100 gives a 90-degree sweep; a max of 0 or less draws no arc.
        float sweep = max > 0 ? 360f * progress / max : 0;
        // -90 degrees starts the arc at the top, because Android arc angles start at three o'clock
        // and grow clockwise.
        canvas.drawArc(oval, -90, sweep, false, progressPaint);
        double angle = Math.toRadians(sweep);
        // With y pointing down, sin and cos of the sweep measured from the top put the thumb at
        // the arc's end; 90 degrees gives (cx + r, cy).
        canvas.drawCircle(cx + (float) (r * Math.sin(angle)), cy - (float) (r * Math.cos(angle)), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - centerX();
        float dy = event.getY() - centerY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the ring (within two thumb radii of it) starts a drag.
                if (Math.abs(Math.hypot(dx, dy) - radius()) > 2 * thumbRadius) {
                    return false;
                }
                tracking = true;
                // Stops a scrolling parent from taking over the gesture during the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // Jumps at once to the touched angle, firing onProgressChanged after
                // onStartTrackingTouch.
                setProgressFromTouch(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    setProgressFromTouch(dx, dy);
                }
                // Move events are consumed only during a drag.
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setProgressFromTouch(float dx, float dy) {
        // Angle clockwise from the top, 0..360.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        // atan2(dx, -dy) measures clockwise from the top in screen coordinates, in -180..180.
        // Adding 360 to negative values gives 0..360: a touch straight left gives -90, then 270.
        if (degrees < 0) {
            degrees += 360;
        }
        // With max 100, 270 degrees maps to 75. Just left of the top rounds up to max, so 359
        // degrees gives 100.
        setProgress((int) Math.round(degrees / 360 * max), true);
    }
}
