/*
 * Animates a stroked path being traced. A ValueAnimator started on attach moves progress from 0 to
 * 1, and each update redraws the leading part of the path and reports the value. setBorder must
 * supply a path before anything is drawn, and setAnimateDuration takes effect only at the next
 * attach.
 */
package com.norrira.library.util.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Draws a border along a path, growing from nothing to the whole path over the animate duration
 * once the view is shown, and tells the callback its progress (0 to 1).
 */
public class AnimatedBorderView extends View {

    public interface AnimationCallback {
        void onProgress(float value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path drawn = new Path();
    private PathMeasure measure;
    private int startColor, endColor;
    private int duration = 1000;
    private float progress;
    private ValueAnimator animator;
    private AnimationCallback callback;

    public AnimatedBorderView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    // the path, the gradient along it and the stroke width in px
    public void setBorder(Path path, int startColor, int endColor, int width) {
        // forceClosed is false, so an open path is measured as it is, not closed back to its
        // start.
        measure = new PathMeasure(path, false);
        this.startColor = startColor;
        this.endColor = endColor;
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setAnimateDuration(int millis) {
        duration = millis;
    }

    public void setCallback(AnimationCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh animator is made on every attach, so the trace starts again from nothing each
        // time the view is shown.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Stops updates to a view that is no longer shown; progress keeps its last value.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measure == null) {
            return;
        }
        drawn.reset();
        // Copies the first length × progress of the path, starting with a move: a 400 px path at
        // progress 0.25 yields its first 100 px.
        measure.getSegment(0, measure.getLength() * progress, drawn, true);
        // The gradient spans the view's diagonal, not the traced length, so each point keeps its
        // color as the line grows; the shader is rebuilt on each draw to follow the current size.
        paint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawPath(drawn, paint);
    }
}
