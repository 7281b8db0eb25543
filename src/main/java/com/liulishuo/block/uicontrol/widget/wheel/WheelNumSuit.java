/*
 * Shows an integer as text sized to the view's height. startAnimation drives num from 0 to
 * targetNum with a ValueAnimator and invalidates on each frame, so onDraw paints the running
 * count. setTargetNum only stores the value without redrawing, so it must come before
 * startAnimation to take effect.
 */
package com.liulishuo.block.uicontrol.widget.wheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a number centred in the view; startAnimation counts it up from 0 to the target.
 */
public class WheelNumSuit extends View {

    private int targetNum = 0;
    private int num = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelNumSuit(Context context) {
        this(context, null);
    }

    public WheelNumSuit(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTargetNum(int targetNum) {
        this.targetNum = targetNum;
    }

    /** Counts from 0 up to the target number over durationMs. */
    public void startAnimation(int durationMs) {
        // The count always restarts from 0, whatever is shown at the moment.
        ValueAnimator animator = ValueAnimator.ofInt(0, targetNum);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                num = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text size follows the height on every draw, so a 100 px tall view draws 60 px text.
        paint.setTextSize(getHeight() * 0.6f);
        // The baseline that centres the digits vertically.
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        // x is the middle because the paint centres text horizontally. Taking y from the negative
        // ascent and the descent centres the glyph box: height 100, ascent -45 and descent 12 give
        // y = 66.5.
        canvas.drawText(String.valueOf(num), getWidth() / 2f, y, paint);
    }
}
