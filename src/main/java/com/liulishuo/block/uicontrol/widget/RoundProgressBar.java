/*
 * Draws one stroked arc whose sweep is proportional to progress over max. The setters store a
 * value and invalidate, and animateProgress feeds intermediate values through setProgress so every
 * animation frame redraws. The ring fits the largest centred square and is inset by half the
 * stroke, so the stroke stays inside the view.
 */
package com.liulishuo.block.uicontrol.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top (-90°) over progress/max of its circumference.
 */
public class RoundProgressBar extends View {

    private int max = 100;
    private int progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp converted to pixels with the screen density, so it is 12 px at
        // density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setAnimMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Moves the progress from its current value to target over durationMs. */
    public void animateProgress(int target, int durationMs) {
        // The animation starts from the current progress, so a call made mid-animation begins
        // where the bar is now.
        ValueAnimator animator = ValueAnimator.ofInt(progress, target);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set(inset, inset, size - inset, size - inset);
        // Centres the square in the view: in a 200×100 view, size is 100, so the oval shifts 50 px
        // right and 0 px down.
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        // The sweep is in degrees from the top, so progress 25 of 100 gives 90°, a quarter ring.
        // Multiplying by 360f keeps the ratio in floating point, so a small ratio is not truncated
        // to zero.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
