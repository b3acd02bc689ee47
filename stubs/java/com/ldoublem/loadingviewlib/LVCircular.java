// Stand-in for the LoadingView library's LVCircular (not available from any registry here): a small
// working replacement with only the members this app calls.
package com.ldoublem.loadingviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** A ring of dots turning round, the leading dot drawn larger in the round colour. */
public class LVCircular extends View {
    private static final int DOTS = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewColor = Color.argb(100, 255, 255, 255);
    private int roundColor = Color.WHITE;
    private float angle;
    private ValueAnimator animator;

    public LVCircular(Context context) {
        this(context, null);
    }

    public LVCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Colour of the dots. */
    public void setViewColor(int color) {
        viewColor = color;
        invalidate();
    }

    /** Colour of the leading dot. */
    public void setRoundColor(int color) {
        roundColor = color;
        invalidate();
    }

    public void startAnim() {
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        angle = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float dot = size / 12f;
        float ring = size / 2f - dot * 1.5f;

        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < DOTS; i++) {
            double a = Math.toRadians(i * 360f / DOTS);
            float x = cx + (float) (ring * Math.sin(a));
            float y = cy - (float) (ring * Math.cos(a));
            boolean leading = i == 0;
            paint.setColor(leading ? roundColor : viewColor);
            canvas.drawCircle(x, y, leading ? dot * 1.5f : dot, paint);
        }
        canvas.restore();
    }
}
