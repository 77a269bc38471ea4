// Replacement for the NewtonCradleLoading library view: only the members this app calls. Draws
// five hanging balls; while started, the outer balls swing in turn like a Newton's cradle.
package com.victor.loading.newton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class NewtonCradleLoading extends View {

    private static final int BALL_COUNT = 5;
    private static final long CYCLE_MS = 1000;
    private static final float MAX_SWING_RADIANS = (float) Math.toRadians(40);

    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile boolean running;
    private volatile long startTime;

    public NewtonCradleLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        ballPaint.setColor(Color.rgb(0x4F, 0xC1, 0xE9));
        ballPaint.setStyle(Paint.Style.FILL);
        stringPaint.setColor(Color.rgb(0xAA, 0xAA, 0xAA));
        stringPaint.setStrokeWidth(dp(1));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Starts the swinging; nothing changes if it is already running. */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    /** Stops the swinging and lets the balls hang still. */
    public void stop() {
        running = false;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + Math.round(dp(120));
        int height = getPaddingTop() + getPaddingBottom() + Math.round(dp(60));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Balls touch each other; the row with its strings is centred in the view.
        // Room across: the row (10 radii) plus an outer ball swung out 40 degrees on each side.
        float radius = Math.min(width / 16f, height / 5.5f);
        float stringLength = radius * 4f;
        float rowWidth = radius * 2f * BALL_COUNT;
        float firstX = left + (width - rowWidth) / 2f + radius;
        float pivotY = top + (height - stringLength - radius) / 2f;

        // Position in the swing cycle, 0..1: first half the left ball swings, second half the right one.
        float phase = running ? ((SystemClock.uptimeMillis() - startTime) % CYCLE_MS) / (float) CYCLE_MS : 0f;
        float swing = (float) Math.sin(Math.PI * (phase < 0.5f ? phase * 2f : (phase - 0.5f) * 2f));
        for (int i = 0; i < BALL_COUNT; i++) {
            float angle = 0f;
            if (i == 0 && phase < 0.5f) {
                angle = -MAX_SWING_RADIANS * swing;
            } else if (i == BALL_COUNT - 1 && phase >= 0.5f) {
                angle = MAX_SWING_RADIANS * swing;
            }
            float pivotX = firstX + i * radius * 2f;
            float ballX = pivotX + (float) Math.sin(angle) * stringLength;
            float ballY = pivotY + (float) Math.cos(angle) * stringLength;
            canvas.drawLine(pivotX, pivotY, ballX, ballY, stringPaint);
            canvas.drawCircle(ballX, ballY, radius, ballPaint);
        }
        if (running) {
            postInvalidateOnAnimation();
        }
    }
}
