/*
 * Clips an ImageView to a circle at draw time. draw rebuilds one reused Path from the current size
 * on every frame, so a resize needs no extra bookkeeping.
 */
package com.liulishuo.block.uicontrol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest centred circle; the background is clipped too, so a
 * background colour makes a round badge.
 */
public class RoundImageView extends ImageView {

    private Path circle = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        circle.reset();
        // The radius is half the shorter side, so a 100×60 view gets a circle of radius 30 centred
        // at (50, 30).
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip confined to this view's drawing; without restore the clip
        // would stay on the canvas for whatever is drawn next.
        canvas.save();
        canvas.clipPath(circle);
        super.draw(canvas);
        canvas.restore();
    }
}
